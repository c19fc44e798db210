/*
 * Names the two authentication type values; the instance getters let form templates read the
 * static constants through an object.
 */
package com.dralenia.dbforge.core;

public class AuthenticationTypes {

  public static final String serverAuthentication = "serverAuthentication";
  public static final String windowsAuthentication = "windowsAuthentication";

  public String getServerAuthentication() {
    return serverAuthentication;
  }

  public String getWindowsAuthentication() {
    return windowsAuthentication;
  }
}

/*
 * Plain holder of connection settings, with a print method that renders them as a framed
 * multi-line block for logs.
 */
package com.dralenia.dbforge.core;

/** Connection info to a SQL Server database. */
class ConnectionInfo {
    String server;
    String database;
    String userName;
    String password;
    boolean isLocalDb;
    boolean isWindowsAuthentication;


    String print() {
        String ls = Constants.lineSeparator;
        // The password field is not read here; a fixed mask is printed in its place, while every
        // other field is printed as it is.
        return ls + "================================" + "ConnectionInfo start" + "================================" + ls +
            "server =>" + server + ls +
            "database =>" + database + ls +
            "userName =>" + userName + ls +
            "password =>" + "*****" + ls +
            "isLocalDb =>" + isLocalDb + ls +
            "isWindowsAuthentication =>" + isWindowsAuthentication + ls +
            "================================" + "ConnectionInfo end" + "================================" + ls;

    }
}

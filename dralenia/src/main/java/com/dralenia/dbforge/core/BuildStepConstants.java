/*
 * Defines the Build task's configuration keys, each formed by prefixing a field name with
 * BUILD_STEP_PREFIX_, in the same pattern as the TEST_STEP_PREFIX_ keys used by the Test task.
 * Instance getters expose the static keys so that a template given an instance can read them.
 */
package com.dralenia.dbforge.core;

public class BuildStepConstants {


  /**
   * Every key below is built from this prefix, so changing it changes all stored key names; for
   * example, buildNumber resolves to BUILD_STEP_PREFIX_buildNumber.
   */
  public static final String PREFIX = "BUILD_STEP_PREFIX_";
  public static final String sourceFolderMode = PREFIX + "sourceFolderMode";
  public static final String subfolder = PREFIX + "subfolder";
  public static final String packageId = PREFIX + "packageId";

  /**
   * The Test task does not use a constant for this; TestTask writes its build-number key out as
   * TEST_STEP_PREFIX_buildNumber.
   */
  public static final String buildNumber = PREFIX + "buildNumber";
  public static final String defaultPackageVersion = PREFIX + "defaultPackageVersion";
  public static final String overridePackageVersion = PREFIX + "overridePackageVersion";
  public static final String serverType = PREFIX + "serverType";
  public static final String server = PREFIX + "server";
  public static final String database = PREFIX + "database";
  public static final String authenticationType = PREFIX + "authenticationType";
  public static final String userName = PREFIX + "userName";
  public static final String password = PREFIX + "password";

  public static final String compareOptions = PREFIX + "compareOptions";
  public static final String sqlCompareFilter = PREFIX + "sqlCompareFilter";
  public static final String outputFolder = PREFIX + "outputFolder";
  public static final String transactionIsoLvl = PREFIX + "transactionIsoLvl";
  public static final String queryTimeout = PREFIX + "queryTimeout";
  public static final String workdir = PREFIX + "workdir";
  public static final String finalFolder = PREFIX + "finalFolder";
  


  public String getSourceFolderMode() {
    return sourceFolderMode;
  }

  public String getSubfolder() {
    return subfolder;
  }

  public String getPackageId() {
    return packageId;
  }

  public String getDefaultPackageVersion() {
    return defaultPackageVersion;
  }

  public String getOverridePackageVersion() {
    return overridePackageVersion;
  }

  public String getServerType() {
    return serverType;
  }

  public String getServer() {
    return server;
  }

  public String getDatabase() {
    return database;
  }

  public String getAuthenticationType() {
    return authenticationType;
  }

  public String getUserName() {
    return userName;
  }

  public String getPassword() {
    return password;
  }

  public String getCompareOptions() {
    return compareOptions;
  }

  public String getSqlCompareFilter() {
    return sqlCompareFilter;
  }

  public String getOutputFolder() {
    return outputFolder;
  }

  public String getTransactionIsoLvl() {
    return transactionIsoLvl;
  }

  public String getQueryTimeout() {
    return queryTimeout;
  }

  public String getBuildNumber() {
    return buildNumber;
  }

  public String getWorkdir() {
    return workdir;
  }
  
  /**
   * Unlike the other getters this one is static, so code can call it without an instance.
   */
  public static String getFinalFolder() {
    return finalFolder;
  }

}

/*
 * Defines the argument keys for the execute step, each made of the shared prefix plus a field
 * name, so server becomes "EXECUTE_STEP_PREFIX_server". ParametersBuilder looks these keys up in
 * its argument map, and the validator uses filesToExecute as the field id of its error.
 */
package com.dralenia.dbforge.core;

public class ExecuteStepConstants {
    /**
     * Every key below is built from this prefix, so changing it renames every argument that is
     * read through these constants.
     */
    public static final String PREFIX = "EXECUTE_STEP_PREFIX_";

    public static final String server = PREFIX + "server";
    public static final String database = PREFIX + "database";
    public static final String buildNumber = PREFIX + "buildNumber";
    public static final String authenticationType = PREFIX + "authenticationType";
    public static final String userName = PREFIX + "userName";
    public static final String password = PREFIX + "password";
    public static final String filesToExecute = PREFIX + "filesToExecute";
    public static final String fileEncoding = PREFIX + "fileEncoding";
    public static final String zipPassword = PREFIX + "zipPassword";
    public static final String ignoreError = PREFIX + "ignoreError";

    /**
     * These instance getters return the static keys for callers that read them through an object
     * rather than through the class.
     */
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

    public String getBuildNumber() {
        return buildNumber;
    }

    public String getFilesToExecute() {
        return filesToExecute;
    }

    public String getFileEncoding() {
        return fileEncoding;
    }

    public String getZipPassword() {
        return zipPassword;
    }

    public String getIgnoreError() {
        return ignoreError;
    }
}

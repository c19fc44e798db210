/*
 * Defines the keys that identify test step fields, each formed by joining PREFIX with a field
 * name, so packageId holds "TEST_STEP_PREFIX_packageId". The validator tags each ValidationError
 * with one of these keys. The instance getters expose the same static values, while the artifact
 * and final version getters are static.
 */
package com.dralenia.dbforge.core;

public class TestStepConstants {
    /**
     * Every key below starts with this prefix, so changing it renames all of them at once.
     */
    public static final String PREFIX = "TEST_STEP_PREFIX_";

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

    public String getRunTestMode() {
        return runTestMode;
    }

    public String getRunTests() {
        return runTests;
    }

    public String getGenerateTestData() {
        return generateTestData;
    }

    public String getDgenFile() {
        return dgenFile;
    }

    public String getCompareOptions() {
        return compareOptions;
    }

    public String getSqlCompareFilter() {
        return sqlCompareFilter;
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
     * Static, unlike the getters above, so the validator can key the missing-artifact error
     * without an instance.
     */
    public static String getArtifact() {
        return artifact;
    }

    public static String getFinalVersion() {
        return finalVersion;
    }

    /**
     * Each key joins two constants, so it is a compile-time constant string, and the getters above
     * return the final value even though these fields are declared after them.
     */
    public static final String packageId = PREFIX + "packageId";
    public static final String buildNumber = PREFIX + "buildNumber";
    public static final String defaultPackageVersion = PREFIX + "defaultPackageVersion";
    public static final String overridePackageVersion = PREFIX + "overridePackageVersion";

    /**
     * Connection keys; for example, server resolves to "TEST_STEP_PREFIX_server".
     */
    public static final String serverType = PREFIX + "serverType";
    public static final String server = PREFIX + "server";
    public static final String database = PREFIX + "database";
    public static final String authenticationType = PREFIX + "authenticationType";
    public static final String userName = PREFIX + "userName";
    public static final String password = PREFIX + "password";
    public static final String runTestMode = PREFIX + "runTestMode";
    public static final String runTests = PREFIX + "runTests";
    public static final String generateTestData = PREFIX + "generateTestData";
    public static final String dgenFile = PREFIX + "dgenFile";

    /**
     * Keys for comparison and execution settings; the validator reports a bad override query
     * timeout under queryTimeout.
     */
    public static final String compareOptions = PREFIX + "compareOptions";
    public static final String sqlCompareFilter = PREFIX + "sqlCompareFilter";
    public static final String transactionIsoLvl = PREFIX + "transactionIsoLvl";
    public static final String queryTimeout = PREFIX + "queryTimeout";

    public static final String workdir = PREFIX + "workdir";

    /**
     * The validator uses this key for the backend error raised when the built package file is null
     * or missing.
     */
    public static final String artifact = PREFIX + "artifact";

    public static final String finalVersion = PREFIX + "finalVersion";
}

/*
 * Defines the sync-step parameter keys, each formed by joining the SYNC_STEP_PREFIX_ prefix to a
 * field name, and exposes them through getters.
 */
package com.dralenia.dbforge.core;

public class SyncStepConstants{
    
    /**
     * Every key below is built from this prefix; for example, packageId is
     * "SYNC_STEP_PREFIX_packageId", so changing the prefix renames all keys at once.
     */
    public static final String PREFIX = "SYNC_STEP_PREFIX_";
    
    public static final String packageId = PREFIX + "packageId";
    public static final String buildNumber = PREFIX + "buildNumber";
    public static final String defaultPackageVersion = PREFIX + "defaultPackageVersion";
    public static final String overridePackageVersion = PREFIX + "overridePackageVersion";
    public static final String server = PREFIX + "server";
    public static final String database = PREFIX + "database";
    public static final String authenticationType = PREFIX + "authenticationType";
    public static final String userName = PREFIX + "userName";
    public static final String password = PREFIX + "password";
    public static final String compareOptions = PREFIX + "compareOptions";
    public static final String transactionIsoLvl = PREFIX + "transactionIsoLvl";
    public static final String sqlCompareFilter = PREFIX + "sqlCompareFilter";
    public static final String queryTimeout = PREFIX + "queryTimeout";
    
    public static final String workdir = PREFIX + "workdir";
    
    /**
     * Besides being a parameter key, artifact is the field key of the missing-package error raised
     * by both SyncStepParamsValidator and PublishStepParamsValidator.
     */
    public static final String artifact = PREFIX + "artifact";
    public static final String finalVersion = PREFIX + "finalVersion";

    public String getPackageId() {
        return packageId;
    }

    public String getDefaultPackageVersion() {
        return defaultPackageVersion;
    }

    public String getOverridePackageVersion() {
        return overridePackageVersion;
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

    public String getServer() {
        return server;
    }

    public String getDatabase() {
        return database;
    }

    public String getCompareOptions() {
        return compareOptions;
    }

    public String getTransactionIsoLvl() {
        return transactionIsoLvl;
    }

    public String getSqlCompareFilter() {
        return sqlCompareFilter;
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
     * Only the artifact and finalVersion getters are static. The other getters are instance
     * methods and need a SyncStepConstants object, while buildNumber, transactionIsoLvl and the
     * rest are also reachable directly as constants.
     */
    public static String getArtifact() {
        return artifact;
    }

    public static String getFinalVersion() {
        return finalVersion;
    }
    
    
}

/*
 * Defines the key strings under which publish step settings are stored. Each key is PREFIX
 * followed by the setting name, for example PREFIX plus "packageId" gives
 * "PUBLISH_STEP_PREFIX_packageId". The instance getters return the same static values, so the keys
 * can also be read through an object.
 */
package com.dralenia.dbforge.core;

public class PublishStepConstants {

  /**
   * The keys below are written out as literals, so changing this prefix does not change them.
   */
  public static final String PREFIX = "PUBLISH_STEP_PREFIX_";

  public static final String packageId = "PUBLISH_STEP_PREFIX_packageId";
  public static final String buildNumber = "PUBLISH_STEP_PREFIX_buildNumber";
  public static final String defaultPackageVersion = "PUBLISH_STEP_PREFIX_defaultPackageVersion";
  public static final String overridePackageVersion = "PUBLISH_STEP_PREFIX_overridePackageVersion";
  public static final String nugetFeedUrl = "PUBLISH_STEP_PREFIX_nugetFeedUrl";
  public static final String nugetFeedApiKey = "PUBLISH_STEP_PREFIX_nugetFeedApiKey";
  public static final String workdir = "PUBLISH_STEP_PREFIX_workdir";

  public String getPackageId() {
    return packageId;
  }

  public String getDefaultPackageVersion() {
    return defaultPackageVersion;
  }

  public String getOverridePackageVersion() {
    return overridePackageVersion;
  }

  public String getNugetFeedUrl() {
    return nugetFeedUrl;
  }

  public String getNugetFeedApiKey() {
    return nugetFeedApiKey;
  }

  public String getBuildNumber() {
    return buildNumber;
  }

  public String getWorkdir() {
    return workdir;
  }
}

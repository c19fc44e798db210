/*
 * Holds the string keys and values that mark each task type as a capability, one pair each for
 * build, execute, test, sync and publish.
 */
package com.dralenia.dbforge.core;

/**
 * Capability key/value pairs, one per task type. Keys carry the shared prefix and values do not,
 * e.g. BUILD_TASK_CAPABILITY_KEY is "com.dralenia.dbforge.ci.BUILD_TASK_CAPABILITY_KEY".
 */
public class CapabilitiesConsts {

  public static final String DBFORGE_CI_CAPABILITY_PREFIX = "com.dralenia.dbforge.ci.";
  /**
   * Each key is built at class load from DBFORGE_CI_CAPABILITY_PREFIX, so changing the prefix
   * renames all five keys while the values stay the same.
   */
  public static final String BUILD_TASK_CAPABILITY_KEY = DBFORGE_CI_CAPABILITY_PREFIX + "BUILD_TASK_CAPABILITY_KEY";
  public static final String BUILD_TASK_CAPABILITY_VALUE = "BUILD_TASK_CAPABILITY_VALUE";
  public static final String EXECUTE_TASK_CAPABILITY_KEY = DBFORGE_CI_CAPABILITY_PREFIX + "EXECUTE_TASK_CAPABILITY_KEY";
  public static final String EXECUTE_TASK_CAPABILITY_VALUE = "EXECUTE_TASK_CAPABILITY_VALUE";
  public static final String TEST_TASK_CAPABILITY_KEY = DBFORGE_CI_CAPABILITY_PREFIX + "TEST_TASK_CAPABILITY_KEY";
  public static final String TEST_TASK_CAPABILITY_VALUE = "TEST_TASK_CAPABILITY_VALUE";
  public static final String SYNC_TASK_CAPABILITY_KEY = DBFORGE_CI_CAPABILITY_PREFIX + "SYNC_TASK_CAPABILITY_KEY";
  public static final String SYNC_TASK_CAPABILITY_VALUE = "SYNC_TASK_CAPABILITY_VALUE";
  public static final String PUBLISH_TASK_CAPABILITY_KEY = DBFORGE_CI_CAPABILITY_PREFIX + "PUBLISH_TASK_CAPABILITY_KEY";
  public static final String PUBLISH_TASK_CAPABILITY_VALUE = "PUBLISH_TASK_CAPABILITY_VALUE";
}

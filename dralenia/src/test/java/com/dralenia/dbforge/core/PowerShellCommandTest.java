/*
 * Runs the Sync and Publish steps through StepManager in a temporary working folder that holds a
 * matching package file, then searches the recorded log as one string. The Sync case passes
 * quotes, dollar signs and a command-like filter and expects them echoed unchanged, while the
 * password never appears. The Publish case turns on debug output and expects the logged command
 * and an API-key note but not the key itself. It also checks that the package reached a local feed
 * folder.
 */
package com.dralenia.dbforge.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Values reach PowerShell as they are, and no password or API key reaches the log. */
public class PowerShellCommandTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * JUnit builds a new instance for each test method, so each test starts with an empty log.
   */
  private final DatabaseStepTest.RecordingLogger logger = new DatabaseStepTest.RecordingLogger();

  private String log() {
    return String.join("\n", logger.lines);
  }

  @Test
  public void quotesAndDollarsStayInsideTheirValues() throws Exception {
    // Package id Sales with build number 1 pairs with this file name, version 1.0.1.
    folder.newFile("Sales.1.0.1.nupkg");
    Map<String, String> args = new HashMap<>();
    args.put("SYNC_STEP_PREFIX_packageId", "Sales");
    args.put("SYNC_STEP_PREFIX_buildNumber", "1");
    args.put("SYNC_STEP_PREFIX_server", "srv");
    args.put("SYNC_STEP_PREFIX_database", "Sa'les$x");
    args.put("SYNC_STEP_PREFIX_authenticationType", "serverAuthentication");
    args.put("SYNC_STEP_PREFIX_userName", "ci");
    args.put("SYNC_STEP_PREFIX_password", "pa'ss$word");
    args.put("SYNC_STEP_PREFIX_sqlCompareFilter", "x' ; Remove-Item '*");
    assertTrue(StepManager.createStep(StepIds.Sync, args, folder.getRoot(), logger).run());
    // The joined log is the failure message, so a mismatch prints every logged line.
    assertTrue(log(), log().contains("Synchronized database 'Sa'les$x' with package Sales.1.0.1.nupkg (SqlCompareFilter x' ; Remove-Item '*)"));
    assertTrue(log().contains("as user 'ci'"));
    assertFalse(log().contains("pa'ss$word"));
  }

  @Test
  public void publishLogsItsCommandWithoutTheApiKey() throws Exception {
    folder.newFile("Sales.1.0.1.nupkg");
    File feed = new File(folder.getRoot(), "feed");
    Map<String, String> args = new HashMap<>();
    args.put("PUBLISH_STEP_PREFIX_packageId", "Sales");
    args.put("PUBLISH_STEP_PREFIX_buildNumber", "1");
    args.put("PUBLISH_STEP_PREFIX_nugetFeedUrl", feed.getPath());
    args.put("PUBLISH_STEP_PREFIX_nugetFeedApiKey", "secret-key");
    logger.enableDebug();
    assertTrue(StepManager.createStep(StepIds.Publish, args, folder.getRoot(), logger).run());
    assertTrue(log().contains("Publish-DbForgeNugetPackage -Package"));
    assertTrue(log().contains("with an API key"));
    assertFalse(log().contains("secret-key"));
    assertTrue(new File(feed, "Sales.1.0.1.nupkg").isFile());
  }
}

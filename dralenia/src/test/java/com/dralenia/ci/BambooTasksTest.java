/*
 * Drives each task end to end. A test lists form fields as alternating key and value strings, runs
 * the task with build number 7 and captures everything printed into output. The checks are then
 * made on that text and on the files in the work folder. build writes db/t.sql and fills the Build
 * form for a subfolder source on LocalDb. Its package, Sales.1.0.7.nupkg, is the input for the
 * Test, Sync and Publish runs.
 */
package com.dralenia.ci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.common.collect.ObjectArrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.BambooRunner;

/**
 * The five tasks as Bamboo joins them (stubs.BambooRunner reads atlassian-plugin.xml): the form is
 * validated, saved and read back for edit, the capability helpers run, then the task runs against
 * the PowerShell stand-in.
 */
public class BambooTasksTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private String output;

  /**
   * The form must hold an even number of strings, since form[i + 1] is read for every key.
   * LinkedHashMap keeps the fields in the order given.
   */
  private int run(String taskKey, String... form) throws Exception {
    Map<String, String> values = new LinkedHashMap<>();
    for (int i = 0; i < form.length; i += 2) {
      values.put(form[i], form[i + 1]);
    }
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // The 7 is the build number, so versions come out as 1.0.7 and the package as
    // Sales.1.0.7.nupkg.
    int exitCode = BambooRunner.run(taskKey, values, workdir(), 7, new PrintStream(bytes, true, "UTF-8"));
    // Kept in a field so assertions can search it, and so a failing exit code reports the whole
    // log as its message.
    output = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    return exitCode;
  }

  private File workdir() {
    return new File(folder.getRoot(), "work");
  }

  /**
   * The extra fields are put after the defaults, so a repeated key replaces its default; the
   * password test switches serverType from localDb to server this way.
   */
  private int build(String... moreFields) throws Exception {
    Files.createDirectories(workdir().toPath().resolve("db"));
    Files.write(workdir().toPath().resolve("db/t.sql"), "CREATE TABLE t (id int);".getBytes());
    return run("dbForgeBuildStep", ObjectArrays.concat(new String[]{"BUILD_STEP_PREFIX_sourceFolderMode", "subfolder",
        "BUILD_STEP_PREFIX_subfolder", "db", "BUILD_STEP_PREFIX_packageId", "Sales", "BUILD_STEP_PREFIX_serverType", "localDb"},
        moreFields, String.class));
  }

  @Test
  public void invalidFormsAreRefusedWithTheirFieldError() throws Exception {
    // Each run leaves out one required field. The task must exit with 1 and name that field's key
    // in the error.
    assertEquals(1, run("dbForgeBuildStep", "BUILD_STEP_PREFIX_sourceFolderMode", "vcsroot", "BUILD_STEP_PREFIX_serverType", "localDb"));
    assertTrue(output.contains("Error in BUILD_STEP_PREFIX_packageId: The package ID is required."));
    assertEquals(1, run("dbForgeExecuteStep", "EXECUTE_STEP_PREFIX_server", "srv", "EXECUTE_STEP_PREFIX_database", "db",
        "EXECUTE_STEP_PREFIX_authenticationType", "windowsAuthentication"));
    assertTrue(output.contains("Error in EXECUTE_STEP_PREFIX_filesToExecute"));
    assertEquals(1, run("dbForgeTestStep", "TEST_STEP_PREFIX_packageId", "Sales", "TEST_STEP_PREFIX_serverType", "localDb",
        "TEST_STEP_PREFIX_runTestMode", "runOnly"));
    assertTrue(output.contains("Error in TEST_STEP_PREFIX_runTests"));
    assertEquals(1, run("dbForgeSyncStep", "SYNC_STEP_PREFIX_packageId", "Sales", "SYNC_STEP_PREFIX_database", "db",
        "SYNC_STEP_PREFIX_authenticationType", "windowsAuthentication"));
    assertTrue(output.contains("Error in SYNC_STEP_PREFIX_server"));
    assertEquals(1, run("dbForgePublishStep", "PUBLISH_STEP_PREFIX_packageId", "Sales"));
    assertTrue(output.contains("Error in PUBLISH_STEP_PREFIX_nugetFeedUrl"));
    // No run reached the task itself, since a refused form stops before execution.
    assertFalse(output.contains("Task result"));
  }

  @Test
  public void buildLeavesThePackageAndPublishesIt() throws Exception {
    assertEquals(output, 0, build());
    // The three checks look at the saved configuration listing, the text field on the edit form
    // and the radio button chosen for the source mode.
    assertTrue(output.contains("  BUILD_STEP_PREFIX_packageId = Sales"));
    assertTrue(output.contains("name=\"BUILD_STEP_PREFIX_subfolder\" value=\"db\""));
    assertTrue(output.contains("value=\"subfolder\" checked"));
    // The capability helpers must have written a key and value line for four of the task kinds.
    for (String task : new String[]{"BUILD", "TEST", "SYNC", "PUBLISH"}) {
      assertTrue(output.contains("com.dralenia.dbforge.ci." + task + "_TASK_CAPABILITY_KEY=" + task + "_TASK_CAPABILITY_VALUE"));
    }
    assertTrue(new File(workdir(), "Sales.1.0.7.nupkg").isFile());
    // The package is left in the work folder and also copied to the artifacts folder next to it.
    assertTrue(new File(folder.getRoot(), "artifacts/Sales.1.0.7.nupkg").isFile());
    assertTrue(output.contains("Task result: SUCCESS"));
  }

  @Test
  public void thePasswordIsStoredAndShownOnlyEncrypted() throws Exception {
    assertEquals(output, 0, build("BUILD_STEP_PREFIX_serverType", "server", "BUILD_STEP_PREFIX_server", "srv",
        "BUILD_STEP_PREFIX_database", "Sales", "BUILD_STEP_PREFIX_authenticationType", "serverAuthentication",
        "BUILD_STEP_PREFIX_userName", "ci", "BUILD_STEP_PREFIX_password", "S3cret"));
    assertTrue(output.contains("name=\"BUILD_STEP_PREFIX_password\" value=\""));
    // The plain password must appear nowhere in the output, including the form, the logs and the
    // script.
    assertFalse(output.contains("S3cret"));
  }

  @Test
  public void executeRuns() throws Exception {
    Files.createDirectories(workdir().toPath());
    Files.write(workdir().toPath().resolve("update.sql"), "UPDATE t SET id = 1;".getBytes());
    assertEquals(output, 0, run("dbForgeExecuteStep", "EXECUTE_STEP_PREFIX_server", "srv", "EXECUTE_STEP_PREFIX_database", "Sales",
        "EXECUTE_STEP_PREFIX_authenticationType", "windowsAuthentication", "EXECUTE_STEP_PREFIX_filesToExecute", "update.sql",
        "EXECUTE_STEP_PREFIX_ignoreError", "true"));
    assertTrue(output.contains("value=\"true\" checked"));
    assertTrue(output.contains("Executed " + new File(workdir(), "update.sql") + " on database 'Sales', ignoring errors"));
  }

  @Test
  public void testSyncAndPublishSucceedOnABuiltPackage() throws Exception {
    // The build comes first so that the package exists for the Test, Sync and Publish runs below.
    assertEquals(output, 0, build());

    assertEquals(output, 0, run("dbForgeTestStep", "TEST_STEP_PREFIX_packageId", "Sales", "TEST_STEP_PREFIX_serverType", "localDb",
        "TEST_STEP_PREFIX_runTestMode", "runAll", "TEST_STEP_PREFIX_transactionIsoLvl", "Snapshot"));
    assertTrue(output.contains("<option value=\"Snapshot\" selected>"));
    assertTrue(output.contains("(TransactionIsolationLevel Snapshot)"));
    try (java.util.stream.Stream<java.nio.file.Path> files = Files.list(workdir().toPath())) {
      // Exactly one test results file is expected in the work folder.
      assertEquals(1, files.filter(f -> f.getFileName().toString().matches("dbforgeDevopsTestResults_.*\\.xml")).count());
    }

    assertEquals(output, 0, run("dbForgeSyncStep", "SYNC_STEP_PREFIX_packageId", "Sales", "SYNC_STEP_PREFIX_server", "srv",
        "SYNC_STEP_PREFIX_database", "Sales", "SYNC_STEP_PREFIX_authenticationType", "windowsAuthentication"));
    assertTrue(output.contains("Synchronized database 'Sales' with package Sales.1.0.7.nupkg"));

    File feed = new File(folder.getRoot(), "feed");
    // A local folder is given as the feed, so the published package can be checked on disk.
    assertEquals(output, 0, run("dbForgePublishStep", "PUBLISH_STEP_PREFIX_packageId", "Sales",
        "PUBLISH_STEP_PREFIX_nugetFeedUrl", feed.getPath()));
    assertTrue(output.contains("name=\"PUBLISH_STEP_PREFIX_nugetFeedUrl\" value=\"" + feed.getPath() + "\""));
    assertTrue(new File(feed, "Sales.1.0.7.nupkg").isFile());
  }
}

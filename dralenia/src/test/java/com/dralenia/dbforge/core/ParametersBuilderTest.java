/*
 * Feeds argument maps to the ParametersBuilder fill methods with the work folder /w, and checks
 * the values they derive. These are the LocalDb connection settings, the version 1.0.N made from
 * the build number, and file paths resolved against the work folder unless they are absolute.
 * Expected paths are built with File, so the separators match the platform.
 */
package com.dralenia.dbforge.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ParametersBuilderTest {
  private final File workdir = new File("/w");

  @Test
  public void localDbReplacesTheGivenConnection() {
    Map<String, String> args = new HashMap<>();
    args.put("BUILD_STEP_PREFIX_serverType", "localDb");
    args.put("BUILD_STEP_PREFIX_server", "srv");
    args.put("BUILD_STEP_PREFIX_authenticationType", "serverAuthentication");
    // LocalDb overrides the given server and authentication type: Windows authentication is
    // forced, and the database gets a generated temporary name.
    ConnectionInfo db = ParametersBuilder.fillBuildStepParams(args, workdir).db;
    assertTrue(db.isLocalDb);
    assertTrue(db.isWindowsAuthentication);
    assertEquals("(LocalDb)\\DbForgeDevopsLocalDb", db.server);
    assertTrue(db.database.startsWith("dbForgeDevopsTempDb_"));

    // The same map with the server type changed now keeps the given server and server
    // authentication.
    args.put("BUILD_STEP_PREFIX_serverType", "server");
    db = ParametersBuilder.fillBuildStepParams(args, workdir).db;
    assertFalse(db.isLocalDb);
    assertFalse(db.isWindowsAuthentication);
    assertEquals("srv", db.server);
  }

  @Test
  public void buildSourceFolderAndPackage() {
    Map<String, String> args = new HashMap<>();
    args.put("BUILD_STEP_PREFIX_sourceFolderMode", "vcsroot");
    args.put("BUILD_STEP_PREFIX_subfolder", "db");
    args.put("BUILD_STEP_PREFIX_packageId", "Sales");
    args.put("BUILD_STEP_PREFIX_buildNumber", "42");
    args.put("BUILD_STEP_PREFIX_outputFolder", "out");
    BuildParameters params = ParametersBuilder.fillBuildStepParams(args, workdir);
    // In vcsroot mode the work folder itself is the source, and the subfolder field is ignored.
    assertEquals(workdir, params.sourceScriptFolder);
    // Build number 42 becomes the patch part of version 1.0.42.
    assertEquals("1.0.42", params.finalVersion);
    // The package is written into the output folder, where the Build task publishes it from.
    assertEquals(new File("/w/out/Sales.1.0.42.nupkg"), params.artifact);

    args.put("BUILD_STEP_PREFIX_sourceFolderMode", "subfolder");
    assertEquals(new File("/w/db"), ParametersBuilder.fillBuildStepParams(args, workdir).sourceScriptFolder);
  }

  @Test
  public void executeFilesResolveUnderWorkdir() {
    Map<String, String> args = new HashMap<>();
    args.put("EXECUTE_STEP_PREFIX_filesToExecute", "sql/a.sql");
    args.put("EXECUTE_STEP_PREFIX_buildNumber", "5");
    ExecuteParameters params = ParametersBuilder.fillExecuteStepParams(args, workdir);
    // A relative path is resolved under the work folder, while the absolute path below is kept as
    // given.
    assertEquals(new File("/w/sql/a.sql").getPath(), params.filesToExecute);
    assertEquals("1.0.5", params.finalVersion);

    args.put("EXECUTE_STEP_PREFIX_filesToExecute", "/scripts/b.sql");
    assertEquals(new File("/scripts/b.sql").getPath(), ParametersBuilder.fillExecuteStepParams(args, workdir).filesToExecute);
  }

  @Test
  public void testStepReadsItsIsolationLevelAndRunMode() {
    Map<String, String> args = new HashMap<>();
    args.put("TEST_STEP_PREFIX_transactionIsoLvl", "Snapshot");
    args.put("TEST_STEP_PREFIX_runTestMode", "runOnly");
    args.put("TEST_STEP_PREFIX_generateTestData", "true");
    args.put("TEST_STEP_PREFIX_dgenFile", "data/test.dgen");
    TestParameters params = ParametersBuilder.fillTestStepParams(args, workdir);
    assertEquals("Snapshot", params.transactionIsoLvl);
    // runOnly means only the listed tests run, so runEveryTests is false.
    assertFalse(params.runEveryTests);
    assertEquals(new File("/w/data/test.dgen").getPath(), params.dgenFileFullPath);
  }
}

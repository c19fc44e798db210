/*
 * Drives each agent runner through TeamCityAgentRunner.run, with a fresh temporary folder as
 * working directory, and checks exit codes and printed text. The run helper turns alternating key
 * and value arguments into an ordered parameter map and stores what was printed in the output
 * field. The build helper prepares a db subfolder and runs the build step on it. Sync and test
 * runs in the same test then find the package that build left in the folder.
 */
package jetbrains.teamcity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.TeamCityAgentRunner;

/**
 * The three runners as the agent joins them (stubs.TeamCityAgentRunner reads the plug-in's bean
 * file), against the PowerShell stand-in.
 */
public class AgentRunnersTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Holds the UTF-8 text printed by the most recent run call and is replaced on each call.
   */
  private String output;

  private int run(String runType, String... parameters) throws Exception {
    Map<String, String> values = new LinkedHashMap<>();
    // Keys and values alternate, so an odd count throws ArrayIndexOutOfBoundsException on the last
    // key; LinkedHashMap keeps them in the order given.
    for (int i = 0; i < parameters.length; i += 2) {
      values.put(parameters[i], parameters[i + 1]);
    }
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    int exitCode = TeamCityAgentRunner.run(runType, values, folder.getRoot(), new PrintStream(bytes, true, "UTF-8"));
    output = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    return exitCode;
  }

  private int build(String sqlFile) throws Exception {
    Files.createDirectories(folder.getRoot().toPath().resolve("db"));
    // Passing null leaves db empty, so the build step finds no .sql file; a name writes one CREATE
    // TABLE script.
    if (sqlFile != null) {
      Files.write(folder.getRoot().toPath().resolve("db").resolve(sqlFile), "CREATE TABLE t (id int);".getBytes());
    }
    return run("dbForgeBuildStep", "BUILD_STEP_PREFIX_sourceFolderMode", "subfolder", "BUILD_STEP_PREFIX_subfolder", "db",
        "BUILD_STEP_PREFIX_packageId", "Sales", "BUILD_STEP_PREFIX_buildNumber", "12", "BUILD_STEP_PREFIX_serverType", "localDb");
  }

  @Test
  public void buildLeavesThePackageAndPublishesIt() throws Exception {
    assertEquals(output, 0, build("t.sql"));
    // The package name is packageId.1.0.buildNumber, so Sales and 12 give Sales.1.0.12.nupkg,
    // written into the working directory.
    File packageFile = new File(folder.getRoot(), "Sales.1.0.12.nupkg");
    assertTrue(packageFile.isFile());
    // In this service message the path before => is the file, and the name after it is where the
    // artifact is published.
    assertTrue(output.contains("##teamcity[publishArtifacts '" + packageFile.getAbsolutePath() + " => Sales.1.0.12.nupkg']"));
    assertTrue(output.contains("Command line: "));
  }

  @Test
  public void syncAndTestSucceedOnABuiltPackage() throws Exception {
    assertEquals(output, 0, build("t.sql"));
    assertEquals(output, 0, run("dbForgeSyncStep", "SYNC_STEP_PREFIX_packageId", "Sales", "SYNC_STEP_PREFIX_buildNumber", "12",
        "SYNC_STEP_PREFIX_server", "srv", "SYNC_STEP_PREFIX_database", "Sales",
        "SYNC_STEP_PREFIX_authenticationType", "windowsAuthentication"));
    assertTrue(output.contains("Synchronized database 'Sales' with package Sales.1.0.12.nupkg"));
    // Unlike build, sync must not publish an artifact.
    assertTrue(!output.contains("publishArtifacts"));

    // The test step reads the same Sales package with build number 12 that build left in the
    // folder.
    assertEquals(output, 0, run("dbForgeTestStep", "TEST_STEP_PREFIX_packageId", "Sales", "TEST_STEP_PREFIX_buildNumber", "12",
        "TEST_STEP_PREFIX_serverType", "localDb", "TEST_STEP_PREFIX_runTestMode", "runOnly", "TEST_STEP_PREFIX_runTests", "SalesTests"));
    assertTrue(output.contains("Ran tests SalesTests; wrote the JUnit report"));
  }

  @Test
  public void aFailingStepEndsInRunBuildException() throws Exception {
    // With no .sql file, run catches the RunBuildException, prints its message and returns 1.
    assertEquals(output, 1, build(null));
    assertTrue(output.contains("Invoke-DbForgeDatabaseBuild: no .sql files"));
    // The exception's message is the last thing that run prints, so this checks how that message
    // ends.
    assertTrue(output.trim().endsWith("STEP FAILED"));
  }
}

/*
 * For each of five steps, the tests build a form of prefixed keys and check
 * StepManager.validateFrontendFields against the expected error keys in order. Each then fills
 * that step's parameters from the same form, with the temporary folder as working directory, and
 * runs the step's validator checkBackend. Several backend cases first report a missing package or
 * data file and pass once the test creates it. Comparing lists of keys pins which fields fail and
 * in what order, but not the messages.
 */
package com.dralenia.dbforge.core;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Frontend checks look at the form alone; backend checks at the built package and files. */
public class StepValidatorsTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Reads the arguments as key, value, key, value; an odd count throws
   * ArrayIndexOutOfBoundsException at pairs[i + 1].
   */
  private static Map<String, String> form(String... pairs) {
    Map<String, String> values = new HashMap<>();
    for (int i = 0; i < pairs.length; i += 2) {
      values.put(pairs[i], pairs[i + 1]);
    }
    return values;
  }

  /**
   * Keeps only each error's key, in order, so assertions ignore messages and error types.
   */
  private static List<String> keys(List<ValidationError> errors) {
    return errors.stream().map(ValidationError::getKey).collect(Collectors.toList());
  }

  @Test
  public void build() {
    Map<String, String> args = form("BUILD_STEP_PREFIX_packageId", "Sales.${bamboo.buildNumber}",
        "BUILD_STEP_PREFIX_sourceFolderMode", "subfolder", "BUILD_STEP_PREFIX_subfolder", "db",
        "BUILD_STEP_PREFIX_serverType", "localDb", "BUILD_STEP_PREFIX_queryTimeout", "30");
    // A package id holding a ${bamboo.buildNumber} template passes the frontend check.
    assertEquals(Collections.emptyList(), StepManager.validateFrontendFields(StepIds.Build, args, null));
    args.put("BUILD_STEP_PREFIX_subfolder", "/abs");
    args.put("BUILD_STEP_PREFIX_queryTimeout", "-5");
    // The absolute subfolder and the negative timeout each add one key, subfolder first.
    assertEquals(Arrays.asList("BUILD_STEP_PREFIX_subfolder", "BUILD_STEP_PREFIX_queryTimeout"),
        keys(StepManager.validateFrontendFields(StepIds.Build, args, null)));

    List<ValidationError> backend = new BuildStepParamsValidator().checkBackend(
        ParametersBuilder.fillBuildStepParams(args, folder.getRoot()));
    // On the same form the backend reports the package id first, as a warning, then the subfolder.
    assertEquals(Arrays.asList("BUILD_STEP_PREFIX_packageId", "BUILD_STEP_PREFIX_subfolder"), keys(backend));
    assertEquals(ErrorType.warning, backend.get(0).errorType);
  }

  @Test
  public void execute() {
    Map<String, String> args = form("EXECUTE_STEP_PREFIX_filesToExecute", "",
        "EXECUTE_STEP_PREFIX_authenticationType", "serverAuthentication");
    // Server authentication with no server, database or user name, plus an empty file list, gives
    // four keys in this order.
    assertEquals(Arrays.asList("EXECUTE_STEP_PREFIX_filesToExecute", "EXECUTE_STEP_PREFIX_server",
        "EXECUTE_STEP_PREFIX_database", "EXECUTE_STEP_PREFIX_userName"),
        keys(StepManager.validateFrontendFields(StepIds.Execute, args, null)));
    // The backend finds nothing to report on the same form, though the frontend failed.
    assertEquals(Collections.emptyList(), new ExecuteStepParamsValidator().checkBackend(
        ParametersBuilder.fillExecuteStepParams(args, folder.getRoot())));
  }

  @Test
  public void test() throws Exception {
    Map<String, String> args = form("TEST_STEP_PREFIX_packageId", "Sales", "TEST_STEP_PREFIX_serverType", "localDb",
        "TEST_STEP_PREFIX_runTestMode", "runOnly", "TEST_STEP_PREFIX_generateTestData", "true",
        "TEST_STEP_PREFIX_dgenFile", "data.dgen", "TEST_STEP_PREFIX_buildNumber", "3");
    // No runTests value is given, and that is the only frontend key reported.
    assertEquals(Collections.singletonList("TEST_STEP_PREFIX_runTests"),
        keys(StepManager.validateFrontendFields(StepIds.Test, args, null)));

    TestStepParamsValidator validator = new TestStepParamsValidator();
    assertEquals(Arrays.asList("TEST_STEP_PREFIX_dgenFile", "TEST_STEP_PREFIX_artifact"),
        keys(validator.checkBackend(ParametersBuilder.fillTestStepParams(args, folder.getRoot()))));
    folder.newFile("data.dgen");
    // Build number 3 pairs with version 1.0.3, so this name satisfies the package lookup.
    folder.newFile("Sales.1.0.3.nupkg");
    assertEquals(Collections.emptyList(), validator.checkBackend(ParametersBuilder.fillTestStepParams(args, folder.getRoot())));
  }

  @Test
  public void sync() {
    Map<String, String> args = form("SYNC_STEP_PREFIX_packageId", "Sales", "SYNC_STEP_PREFIX_server", "srv",
        "SYNC_STEP_PREFIX_database", "db", "SYNC_STEP_PREFIX_authenticationType", "serverAuthentication");
    List<ValidationError> frontend = StepManager.validateFrontendFields(StepIds.Sync, args, null);
    assertEquals(Collections.singletonList("SYNC_STEP_PREFIX_userName"), keys(frontend));
    // Here the missing user name is only a warning.
    assertEquals(ErrorType.warning, frontend.get(0).errorType);
    List<ValidationError> backend = new SyncStepParamsValidator().checkBackend(
        ParametersBuilder.fillSyncStepParams(args, folder.getRoot()));
    assertEquals(Collections.singletonList("SYNC_STEP_PREFIX_artifact"), keys(backend));
    // No build number is given, so the message shows an empty version.
    assertEquals("The package 'Sales', version '', was not found. Build it first with the Build step.",
        backend.get(0).getMessage());
  }

  @Test
  public void publish() throws Exception {
    Map<String, String> args = form("PUBLISH_STEP_PREFIX_packageId", "Sales", "PUBLISH_STEP_PREFIX_buildNumber", "1",
        "PUBLISH_STEP_PREFIX_nugetFeedUrl", "ftp://host/feed");
    // An ftp address is rejected; the https one below passes.
    assertEquals(Collections.singletonList("PUBLISH_STEP_PREFIX_nugetFeedUrl"),
        keys(StepManager.validateFrontendFields(StepIds.Publish, args, null)));
    args.put("PUBLISH_STEP_PREFIX_nugetFeedUrl", "https://host/feed");
    assertEquals(Collections.emptyList(), StepManager.validateFrontendFields(StepIds.Publish, args, null));
    PublishStepParamsValidator validator = new PublishStepParamsValidator();
    assertEquals(Collections.singletonList("SYNC_STEP_PREFIX_artifact"),
        keys(validator.checkBackend(ParametersBuilder.fillPublishStepParams(args, folder.getRoot()))));
    // An empty file is enough for the backend to accept the package.
    Files.write(new File(folder.getRoot(), "Sales.1.0.1.nupkg").toPath(), new byte[0]);
    assertEquals(Collections.emptyList(), validator.checkBackend(ParametersBuilder.fillPublishStepParams(args, folder.getRoot())));
  }
}

/*
 * Runs the Build step directly through StepManager, without Bamboo. The test then checks, from the
 * recorded log, the order in which LocalDb is set up, the commands run and LocalDb is torn down.
 * runBuild copies the PowerShell scripts into the work folder before the step is created. It
 * writes a SQL file only when one is named, so passing null leaves the source folder empty.
 */
package com.dralenia.dbforge.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs the steps against the PowerShell stand-in (stubs/bin/powershell, first on PATH). */
public class DatabaseStepTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Errors are kept with an error: prefix, which lets actions() pick out a failed cmdlet among the
   * messages.
   */
  static class RecordingLogger extends BaseLogger {
    final List<String> lines = new ArrayList<>();

    @Override
    public void error(String errorText) {
      lines.add("error: " + errorText);
    }

    @Override
    public void message(String text) {
      lines.add(text);
    }
  }

  private final RecordingLogger logger = new RecordingLogger();

  /**
   * Build number 9 gives version 1.0.9, so a successful run writes Sales.1.0.9.nupkg.
   */
  private boolean runBuild(String sqlFile) throws Exception {
    File workdir = folder.getRoot();
    Files.createDirectories(workdir.toPath().resolve("db"));
    if (sqlFile != null) {
      Files.write(workdir.toPath().resolve("db").resolve(sqlFile), "CREATE TABLE t (id int);".getBytes());
    }
    Map<String, String> args = new HashMap<>();
    args.put("BUILD_STEP_PREFIX_sourceFolderMode", "subfolder");
    args.put("BUILD_STEP_PREFIX_subfolder", "db");
    args.put("BUILD_STEP_PREFIX_packageId", "Sales");
    args.put("BUILD_STEP_PREFIX_buildNumber", "9");
    args.put("BUILD_STEP_PREFIX_serverType", "localDb");
    // The steps call functions from these scripts, so the copy must happen before the step runs.
    StepManager.copyPsScriptsToDefaultLocation(workdir.toPath(), logger);
    return StepManager.createStep(StepIds.Build, args, workdir, logger).run();
  }

  /** The stand-in's lines for LocalDb and the commands, in the order they ran. */
  private List<String> actions() {
    // Keeps only the LocalDb, command and failing-cmdlet lines. It replaces temporary SQL file
    // names and trims trailing place details, so Executed dbforge_123.sql on X becomes Executed
    // SQL.
    return logger.lines.stream()
        .filter(line -> line.matches("(LocalDB instance|Executed|Built|Wrote|error: Invoke).*"))
        .map(line -> line.replaceAll("dbforge_\\d+\\.sql", "SQL").replaceAll(" (on|from|in) .*", ""))
        .collect(Collectors.toList());
  }

  @Test
  public void localDbIsMadeBeforeTheCommandAndDroppedAfterIt() throws Exception {
    assertTrue(runBuild("t.sql"));
    // The build is bracketed by one SQL run before it and one after it, and LocalDb is created
    // before everything and dropped last.
    assertEquals(java.util.Arrays.asList("LocalDB instance \"DbForgeDevopsLocalDb\" created and started", "Executed SQL",
        "Built the database project", "Wrote package " + new File(folder.getRoot(), "Sales.1.0.9.nupkg"),
        "Executed SQL", "LocalDB instance \"DbForgeDevopsLocalDb\" stopped and deleted"), actions());
    assertTrue(new File(folder.getRoot(), "Sales.1.0.9.nupkg").isFile());
    // The temporary .ps1 and .sql files are gone.
    try (java.util.stream.Stream<java.nio.file.Path> files = Files.list(folder.getRoot().toPath())) {
      assertEquals(Collections.emptyList(), files.filter(f -> f.getFileName().toString().startsWith("dbforge_"))
          .collect(Collectors.toList()));
    }
  }

  @Test
  public void aFailingScriptFailsTheStepAndLocalDbIsStillDropped() throws Exception {
    assertFalse(runBuild(null));
    // With no .sql files the build cmdlet fails, yet the second SQL run and the drop still happen.
    assertEquals(java.util.Arrays.asList("LocalDB instance \"DbForgeDevopsLocalDb\" created and started", "Executed SQL",
        "error: Invoke-DbForgeDatabaseBuild: no .sql files", "Executed SQL",
        "LocalDB instance \"DbForgeDevopsLocalDb\" stopped and deleted"), actions());
    assertFalse(new File(folder.getRoot(), "Sales.1.0.9.nupkg").exists());
  }
}

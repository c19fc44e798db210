/*
 * Runs PowerShell through one shared instance. Each execute overload turns its input into script
 * text and hands it to runScript. runScript writes the text to a temporary file, starts powershell
 * -File on it and deletes the file afterwards. run waits for the process, logs standard output and
 * then standard error, and reports success only for exit code 0. A failure to create the script
 * file or to start the process yields false.
 */
package com.dralenia.dbforge.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

/**
 * Runs PowerShell scripts from a temporary .ps1 file in the work directory and logs what they
 * print.
 */
class PowerShellExecutor {
  private static final PowerShellExecutor executor = new PowerShellExecutor();

  private PowerShellExecutor() {
  }

  static PowerShellExecutor getExecutor() {
    return executor;
  }

  boolean execute(Path workdir, PowerShellCommand command, BaseLogger logger) {
    return runScript(workdir, command.toString(), command.getEnvironment(), logger);
  }

  /** Runs one function of the script file with the given arguments. */
  boolean execute(Path workdir, Path scriptLocation, String function, String[] args, BaseLogger logger) {
    // For function F with args {"a","6.0.0"} the call line is F 'a' '6.0.0'. With no args it is
    // just F followed by a space.
    String call = Arrays.stream(args).map(PowerShellCommand::quote)
        .collect(Collectors.joining(" ", function + " ", ""));
    // Dot-sourcing loads the file's functions into the session, so the call on the next line can
    // find them.
    String script = ". " + PowerShellCommand.quote(scriptLocation.toString()) + Constants.lineSeparator
        + call + Constants.lineSeparator;
    return runScript(workdir, script, Collections.emptyMap(), logger);
  }

  boolean execute(Parameters params, String function, String[] args, BaseLogger logger) {
    return execute(params.workdir, params.scriptLocation, function, args, logger);
  }

  private boolean runScript(Path workdir, String script, Map<String, String> environment, BaseLogger logger) {
    Optional<Path> scriptFile = Utils.createTemporaryScriptFile(workdir, script, ".ps1", logger);
    if (!scriptFile.isPresent()) {
      return false;
    }
    // -ExecutionPolicy Bypass lets the temporary unsigned file run. -NonInteractive makes any
    // prompt fail instead of waiting for input.
    List<String> commandLine = new ArrayList<>(Arrays.asList(
        "powershell", "-NoProfile", "-NonInteractive", "-ExecutionPolicy", "Bypass", "-File", scriptFile.get().toAbsolutePath().toString()));
    ProcessInfo processInfo = new ProcessInfo();
    processInfo.cmdString = String.join(" ", commandLine);
    processInfo.workdir = workdir;
    try {
      return run(processInfo, commandLine, environment, logger);
    } finally {
      try {
        Files.delete(scriptFile.get());
      } catch (IOException ex) {
        logger.error("Delete temporary script file is failed: " + ex.getMessage());
      }
    }
  }

  private boolean run(ProcessInfo processInfo, List<String> commandLine, Map<String, String> environment, BaseLogger logger) {
    logger.debug("Run: " + processInfo.cmdString + " in " + processInfo.workdir);
    try {
      ProcessBuilder builder = new ProcessBuilder(commandLine).directory(processInfo.workdir.toFile());
      // The entries are added on top of the inherited environment, so secrets are seen only by
      // this child process.
      builder.environment().putAll(environment);
      Process process = builder.start();
      // Closing stdin gives a script that reads input an immediate end of stream instead of a
      // wait.
      process.getOutputStream().close();
      // Standard error is drained on another thread while this thread reads standard output. This
      // way neither pipe fills up and stalls the process.
      CompletableFuture<List<String>> errors = CompletableFuture.supplyAsync(() -> readLines(process.getErrorStream()));
      List<String> output = readLines(process.getInputStream());
      int exitCode = process.waitFor();

      // Output is logged only after the process exits: the whole stdout block first, then the
      // stderr block if stderr printed anything.
      logger.message(Constants.commandOutputStartHeader);
      output.forEach(logger::message);
      logger.message(Constants.commandOutputEndHeader);
      List<String> errorLines = errors.join();
      if (!errorLines.isEmpty()) {
        logger.message(Constants.commandOutputErrorStartHeader);
        errorLines.forEach(logger::error);
        logger.message(Constants.commandOutputErrorEndHeader);
      }
      return exitCode == 0;
    } catch (IOException ex) {
      logger.error("Running PowerShell failed: " + ex.getMessage());
      return false;
    } catch (InterruptedException ex) {
      // Restores the interrupt flag so callers further up can still see it.
      Thread.currentThread().interrupt();
      logger.error("Running PowerShell was interrupted");
      return false;
    }
  }

  private static List<String> readLines(InputStream stream) {
    try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
      return reader.lines().collect(Collectors.toList());
    } catch (IOException ex) {
      // A read failure becomes a single line holding the exception message, and that line is
      // logged like ordinary output.
      return Collections.singletonList(ex.getMessage());
    }
  }
}

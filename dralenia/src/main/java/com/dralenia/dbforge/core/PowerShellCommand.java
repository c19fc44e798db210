/*
 * Builds a PowerShell script line by line: the constructor writes the preamble, and each add
 * method appends one cmdlet call built through the inner CommandLine. Connection and build results
 * are stored in script variables named by Constants, and later calls refer to them as $name. For
 * that reason addConnectionScript must come before the commands that use the connection, and
 * addDatabaseBuildScript before addPackageInfo. Secret values are collected in a separate
 * environment map. The caller must hand that map to the process together with the script text from
 * toString.
 */
package com.dralenia.dbforge.core;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A PowerShell script built from the steps' parameters with the cmdlets of the
 * Dralenia.DbForge.DevOpsAutomation.SqlServer module. Passwords and API keys never enter the
 * script text: they reach it through environment variables of the PowerShell process, so the
 * script can be logged as it is.
 */
class PowerShellCommand {
  static final String moduleName = "Dralenia.DbForge.DevOpsAutomation.SqlServer";

  private final StringBuilder script = new StringBuilder();
  private final Map<String, String> environment = new LinkedHashMap<>();

  PowerShellCommand() {
    // Makes the first cmdlet error end the script, so later lines do not run on top of a failed
    // step.
    script.append("$ErrorActionPreference = 'Stop'").append(Constants.lineSeparator);
    script.append("Import-Module ").append(quote(moduleName)).append(Constants.lineSeparator);
  }

  /** A single-quoted PowerShell string: nothing in it is expanded, and its quotes are doubled. */
  static String quote(String value) {
    // Each captured quote is written twice by $1$1, so O'Brien becomes 'O''Brien'. The curly
    // single quotes are doubled as well, because PowerShell also accepts them as string
    // delimiters.
    return "'" + value.replaceAll("(['\u2018\u2019\u201A\u201B])", "$1$1") + "'";
  }

  Map<String, String> getEnvironment() {
    return environment;
  }

  /**
   * The script only names $env:variable, and the value lives in the map. Calling this again with
   * the same variable name replaces the earlier value.
   */
  private String secret(String variable, String value) {
    environment.put(variable, value);
    return "$env:" + variable;
  }

  private CommandLine cmdlet(String name) {
    return new CommandLine(name);
  }

  /**
   * Under Windows authentication no user name or password is written. A blank password drops the
   * -Password parameter entirely instead of passing an empty value.
   */
  void addConnectionScript(ConnectionInfo db) {
    CommandLine line = cmdlet("New-DbForgeConnection")
        .option("Server", db.server)
        .option("Database", db.database);
    if (db.isWindowsAuthentication) {
      line.flag("WindowsAuthentication", true);
    } else {
      line.option("UserName", db.userName);
      if (ValidatorUtils.isNotEmpty(db.password)) {
        line.raw("Password", secret("DBFORGE_PASSWORD", db.password));
      }
    }
    line.assignTo(Constants.connectionName);
  }

  /**
   * Stores its result in the project variable, which addPackageInfo and addPublishDatabaseProject
   * read. This call must therefore be appended before them.
   */
  void addDatabaseBuildScript(String connection, BuildParameters params) {
    cmdlet("Invoke-DbForgeDatabaseBuild")
        .raw("Connection", "$" + connection)
        .option("SourceScriptFolder", params.sourceScriptFolder.toString())
        .advanced(params)
        .assignTo(Constants.databaseProjectName);
  }

  void addPackageInfo(BuildParameters params) {
    cmdlet("Set-DbForgePackageInfo")
        .raw("Project", "$" + Constants.databaseProjectName)
        .option("Id", params.packageId)
        .option("Version", params.finalVersion)
        .end();
  }

  void addPublishDatabaseProject(String project, String folder) {
    cmdlet("Publish-DbForgeDatabaseProject")
        .raw("Project", "$" + project)
        .option("OutputFolder", folder)
        .end();
  }

  void addDatabaseExecuteScript(String connection, ExecuteParameters params) {
    CommandLine line = cmdlet("Invoke-DbForgeDatabaseExecute")
        .raw("Connection", "$" + connection)
        .option("Path", params.filesToExecute)
        .option("Encoding", params.fileEncoding);
    if (ValidatorUtils.isNotEmpty(params.zipPassword)) {
      line.raw("ZipPassword", secret("DBFORGE_ZIP_PASSWORD", params.zipPassword));
    }
    // A null ignoreError counts as false, so the flag is left out.
    line.flag("IgnoreError", Boolean.TRUE.equals(params.ignoreError)).end();
  }

  /**
   * Either -RunEveryTest or a -RunTests list is written, never both. The data generator project is
   * passed only when test data is to be generated.
   */
  void addTestBuildScript(String connection, TestParameters params) {
    CommandLine line = cmdlet("Invoke-DbForgeTestBuild")
        .raw("Connection", "$" + connection)
        .option("Package", params.artifact.toString())
        .advanced(params)
        .flag("InstallFramework", params.installFramework);
    if (params.generateTestData) {
      line.option("DataGeneratorProject", params.dgenFileFullPath);
    }
    if (params.runEveryTests) {
      line.flag("RunEveryTest", true);
    } else {
      line.option("RunTests", params.runTests);
    }
    line.option("OutputReport", params.outputReport)
        .option("ReportFormat", params.getOutputReportFormat())
        .end();
  }

  void addSyncDatabaseScript(String connection, SyncParameters params) {
    cmdlet("Invoke-DbForgeSyncDatabase")
        .raw("Connection", "$" + connection)
        .option("Package", params.artifact.toString())
        .advanced(params)
        .end();
  }

  void addPublishNugetPackage(String packageFile, String feed, String apiKey) {
    CommandLine line = cmdlet("Publish-DbForgeNugetPackage")
        .option("Package", packageFile)
        .option("Feed", feed);
    if (ValidatorUtils.isNotEmpty(apiKey)) {
      line.raw("ApiKey", secret("DBFORGE_API_KEY", apiKey));
    }
    line.end();
  }

  /**
   * The server becomes (LocalDb)\ followed by the instance name; the backslash is doubled only for
   * the Java literal.
   */
  void addExecuteScript(Path sqlFile) {
    cmdlet("Invoke-DbForgeExecuteScript")
        .option("Server", String.format("(LocalDb)\\%s", Constants.localDbInstance))
        .option("Path", sqlFile.toString())
        .end();
  }

  @Override
  public String toString() {
    return script.toString();
  }

  /** One cmdlet call on one line; an option with an empty value is left out. */
  private class CommandLine {
    private final StringBuilder line = new StringBuilder();

    CommandLine(String cmdlet) {
      line.append(cmdlet);
    }

    /**
     * The check uses isNotEmpty, which trims, so a value made only of spaces is left out just like
     * null.
     */
    CommandLine option(String name, String value) {
      if (ValidatorUtils.isNotEmpty(value)) {
        line.append(" -").append(name).append(' ').append(quote(value));
      }
      return this;
    }

    /**
     * The expression is appended unquoted, so that a $variable or $env: reference is evaluated by
     * PowerShell.
     */
    CommandLine raw(String name, String expression) {
      line.append(" -").append(name).append(' ').append(expression);
      return this;
    }

    CommandLine flag(String name, boolean set) {
      if (set) {
        line.append(" -").append(name);
      }
      return this;
    }

    CommandLine advanced(AdvancedParameters params) {
      return option("CompareOptions", params.compareOptions)
          .option("SqlCompareFilter", params.sqlCompareFilter)
          .option("TransactionIsolationLevel", params.transactionIsoLvl)
          .option("QueryTimeout", params.overrideQueryTimeout);
    }

    /**
     * The assignment prefix has to be in the script before end() appends the line itself.
     */
    void assignTo(String variable) {
      script.append('$').append(variable).append(" = ");
      end();
    }

    /**
     * Nothing reaches the enclosing script until end() or assignTo runs, so a CommandLine that is
     * built but never ended leaves no trace.
     */
    void end() {
      script.append(line).append(Constants.lineSeparator);
    }
  }
}

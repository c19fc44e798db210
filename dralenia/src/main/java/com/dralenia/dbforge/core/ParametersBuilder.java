/*
 * Turns a flat map of string arguments into the parameter object for each step: build, execute,
 * test, sync and publish. Each fill method reads its step's prefixed keys, replaces empty values
 * with EMPTY, trims the rest and computes the package version. It then derives paths from the
 * working folder when one is given and, except for publish, fills the connection info. The order
 * matters because the final version must exist before the artifact lookup. When workdir is null,
 * every path-based field is skipped and left unset.
 */
package com.dralenia.dbforge.core;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

class ParametersBuilder {
    public static final String EMPTY = "";

    /**
     * Never returns null: an empty input gives EMPTY and anything else is trimmed, so " a "
     * becomes "a". Callers rely on this when they call equals directly on the result.
     */
    public static String defaultIfEmptyAndTrim(String value) {
        if (ValidatorUtils.isEmpty(value))
            return EMPTY;
        return value.trim();
    }

    /**
     * Reads BUILD_STEP_PREFIX_ keys. Unlike the other steps, it looks for the artifact in the
     * final output folder rather than in workdir, and it also resolves the source script folder.
     */
    public static BuildParameters fillBuildStepParams(Map<String, String> args, File workdir) {
        BuildParameters params = new BuildParameters();

        params.sourceFolderMode = defaultIfEmptyAndTrim(args.get("BUILD_STEP_PREFIX_sourceFolderMode"));
        params.subfolder        = defaultIfEmptyAndTrim(args.get("BUILD_STEP_PREFIX_subfolder"));
        params.defaultPackageVersion         = makeDefaultPackageVersion(args.get("BUILD_STEP_PREFIX_buildNumber"));
        params.overridePackageVersion        = defaultIfEmptyAndTrim(args.get("BUILD_STEP_PREFIX_overridePackageVersion"));
        params.packageId        = defaultIfEmptyAndTrim(args.get("BUILD_STEP_PREFIX_packageId"));
        params.compareOptions   = defaultIfEmptyAndTrim(args.get("BUILD_STEP_PREFIX_compareOptions"));
        params.sqlCompareFilter = defaultIfEmptyAndTrim(args.get("BUILD_STEP_PREFIX_sqlCompareFilter"));
        params.transactionIsoLvl= defaultIfEmptyAndTrim(args.get("BUILD_STEP_PREFIX_transactionIsoLvl"));
        params.outputFolder     = defaultIfEmptyAndTrim(args.get("BUILD_STEP_PREFIX_outputFolder"));
        params.overrideQueryTimeout = defaultIfEmptyAndTrim(args.get("BUILD_STEP_PREFIX_queryTimeout"));

        // Computed before the workdir block because findArtifact needs the final version.
        params.finalVersion = Utils.makeFinalVersion(params.defaultPackageVersion, params.overridePackageVersion);

        if (workdir != null) {
            params.workdir = workdir.toPath();
            // finalFolder must be set before the artifact lookup two lines below, which searches
            // inside it.
            params.finalFolder = Utils.findFinalFolder(workdir, params.outputFolder);
            params.scriptLocation = params.workdir.resolve(Constants.psScriptsLocation);
            params.artifact = Utils.findArtifact(params.finalFolder.toPath(), params.packageId, params.finalVersion);
            // Passes the raw argument values, which getScriptFolder trims itself.
            params.sourceScriptFolder = getScriptFolder(args.get("BUILD_STEP_PREFIX_sourceFolderMode"), args.get("BUILD_STEP_PREFIX_subfolder"), params.workdir);
        }

        params.db = fillConnectionInfo(args.get("BUILD_STEP_PREFIX_serverType"),
                args.get("BUILD_STEP_PREFIX_authenticationType"),
                args.get("BUILD_STEP_PREFIX_server"),
                args.get("BUILD_STEP_PREFIX_database"),
                args.get("BUILD_STEP_PREFIX_userName"),
                args.get("BUILD_STEP_PREFIX_password")
        );
        return params;
    }

    /**
     * Reads the keys defined in ExecuteStepConstants. When a working folder is given, it also
     * turns filesToExecute into a path under that folder.
     */
    public static ExecuteParameters fillExecuteStepParams(Map<String, String> args, File workdir) {

        ExecuteParameters params = new ExecuteParameters();

        params.filesToExecute   = defaultIfEmptyAndTrim(args.get(ExecuteStepConstants.filesToExecute));
        params.fileEncoding     = defaultIfEmptyAndTrim(args.get(ExecuteStepConstants.fileEncoding));
        params.zipPassword      = defaultIfEmptyAndTrim(args.get(ExecuteStepConstants.zipPassword));
        // Any value other than the trimmed text "true", including an empty one, leaves ignoreError
        // false.
        params.ignoreError      = defaultIfEmptyAndTrim(args.get(ExecuteStepConstants.ignoreError)).equals("true");
        params.defaultPackageVersion    = makeDefaultPackageVersion(args.get(ExecuteStepConstants.buildNumber));

        params.finalVersion = Utils.makeFinalVersion(params.defaultPackageVersion, params.overridePackageVersion);

        if (workdir != null) {
            params.workdir = workdir.toPath();
            params.scriptLocation = params.workdir.resolve(Constants.psScriptsLocation);
            params.artifact = Utils.findArtifact(params.workdir, params.packageId, params.finalVersion);

            // Path.resolve keeps an absolute value unchanged and appends a relative one. Workdir
            // /w with "scripts/a.sql" gives /w/scripts/a.sql, while an empty value gives /w
            // itself. Without a workdir the value stays as entered.
            params.filesToExecute = params.workdir.resolve(params.filesToExecute).toString();
        }

        params.db = fillConnectionInfo(args.get("server"),
                args.get(ExecuteStepConstants.authenticationType),
                args.get(ExecuteStepConstants.server),
                args.get(ExecuteStepConstants.database),
                args.get(ExecuteStepConstants.userName),
                args.get(ExecuteStepConstants.password));

        return params;
    }

    /**
     * Each part is made non-null first, so the equals checks below cannot fail. For serverType
     * "localDb", the supplied server, database, auth and credentials are all ignored. The LocalDb
     * instance from Constants is used, Windows authentication is forced, and the database gets a
     * new random UUID-based name on each call.
     */
    private static ConnectionInfo fillConnectionInfo(String serverType, String auth, String server, String database, String userName, String password) {
        serverType      = defaultIfEmptyAndTrim(serverType);
        auth                = defaultIfEmptyAndTrim(auth);
        server              = defaultIfEmptyAndTrim(server);
        database            = defaultIfEmptyAndTrim(database);
        userName            = defaultIfEmptyAndTrim(userName);
        password            = defaultIfEmptyAndTrim(password);

        ConnectionInfo info = new ConnectionInfo();

        info.isLocalDb = serverType.equals("localDb");
        if (info.isLocalDb)
        {
            info.server = String.format("(LocalDb)\\%s", Constants.localDbInstance);
            info.database = String.format("dbForgeDevopsTempDb_%s", UUID.randomUUID());

            info.isWindowsAuthentication = true;
            info.userName = EMPTY;
            info.password = EMPTY;
        }
        else
        {
            info.server                     = server;
            info.database                   = database;
            // Windows authentication is set only for the exact trimmed text
            // "windowsAuthentication"; any other value, including an empty one, sets it false.
            info.isWindowsAuthentication    = (auth.equals("windowsAuthentication"));
            info.userName                   = userName;
            info.password                   = password;
        }
        return info;
    }

    /**
     * Works like the non-LocalDb branch of fillConnectionInfo. Because it takes no server type, it
     * never picks LocalDb, so the sync step uses the given server and database.
     */
    private static ConnectionInfo fillConnectionInfoSync( String auth, String server, String database, String userName, String password) {
        auth     = defaultIfEmptyAndTrim(auth);
        server   = defaultIfEmptyAndTrim(server);
        database = defaultIfEmptyAndTrim(database);
        userName = defaultIfEmptyAndTrim(userName);
        password = defaultIfEmptyAndTrim(password);

        ConnectionInfo info = new ConnectionInfo();

        info.server                     = server;
        info.database                   = database;
        info.isWindowsAuthentication    = (auth.equals("windowsAuthentication"));
        info.userName                   = userName;
        info.password                   = password;

        return info;
    }


    /**
     * Reads TEST_STEP_PREFIX_ keys. With a working folder, it also names a report file there and,
     * only when generateTestData is on, builds the full path of dgenFile.
     */
    public static TestParameters fillTestStepParams(Map<String, String> args, File workDir) {

        TestParameters params = new TestParameters();

        params.packageId = defaultIfEmptyAndTrim(args.get("TEST_STEP_PREFIX_packageId"));
        params.defaultPackageVersion = makeDefaultPackageVersion(args.get("TEST_STEP_PREFIX_buildNumber"));
        params.overridePackageVersion = defaultIfEmptyAndTrim(args.get("TEST_STEP_PREFIX_overridePackageVersion"));
        params.runTestMode = defaultIfEmptyAndTrim(args.get("TEST_STEP_PREFIX_runTestMode"));
        params.runTests = defaultIfEmptyAndTrim(args.get("TEST_STEP_PREFIX_runTests"));
        params.generateTestData = defaultIfEmptyAndTrim(args.get("TEST_STEP_PREFIX_generateTestData")).equals("true");
        params.dgenFile = defaultIfEmptyAndTrim(args.get("TEST_STEP_PREFIX_dgenFile"));
        params.compareOptions = defaultIfEmptyAndTrim(args.get("TEST_STEP_PREFIX_compareOptions"));
        params.sqlCompareFilter = defaultIfEmptyAndTrim(args.get("TEST_STEP_PREFIX_sqlCompareFilter"));
        params.transactionIsoLvl = defaultIfEmptyAndTrim(args.get("TEST_STEP_PREFIX_transactionIsoLvl"));
        params.overrideQueryTimeout = defaultIfEmptyAndTrim(args.get("TEST_STEP_PREFIX_queryTimeout"));

        params.finalVersion = Utils.makeFinalVersion(params.defaultPackageVersion, params.overridePackageVersion);

        if (workDir != null) {
            params.workdir = workDir.toPath();
            params.artifact = Utils.findArtifact(params.workdir, params.packageId, params.finalVersion);
            params.scriptLocation = params.workdir.resolve(Constants.psScriptsLocation);

            // Quoted parts are literal, so the name is dbforgeDevopsTestResults_, then
            // yyyyMMdd_HHmmss in the default time zone, then .xml. Two runs within the same second
            // produce the same file name.
            SimpleDateFormat dateFormat = new SimpleDateFormat("'dbforgeDevopsTestResults_'yyyyMMdd_HHmmss'.xml'");
            final String filename = dateFormat.format(new Date());
            params.outputReport = params.workdir.resolve(filename).toString();

            // Stays EMPTY when generateTestData is false, even if a dgenFile was given.
            params.dgenFileFullPath = params.generateTestData
                                    ? Paths.get(workDir.toString(), params.dgenFile).toString()
                                    : EMPTY;
        }

        params.db = fillConnectionInfo(args.get("TEST_STEP_PREFIX_serverType"),
                args.get("TEST_STEP_PREFIX_authenticationType"),
                args.get("TEST_STEP_PREFIX_server"),
                args.get("TEST_STEP_PREFIX_database"),
                args.get("TEST_STEP_PREFIX_userName"),
                args.get("TEST_STEP_PREFIX_password")
        );
        // Only the exact value "runAll" selects every test. runTestMode cannot be null here
        // because it came through defaultIfEmptyAndTrim.
        params.runEveryTests = params.runTestMode.equals("runAll");

        return params;
    }

    /**
     * Reads SYNC_STEP_PREFIX_ keys. The connection comes from fillConnectionInfoSync, which offers
     * no LocalDb option.
     */
    public static SyncParameters fillSyncStepParams(Map<String, String> args, File workDir) {

        SyncParameters params = new SyncParameters();

        params.packageId = defaultIfEmptyAndTrim(args.get("SYNC_STEP_PREFIX_packageId"));
        params.defaultPackageVersion = makeDefaultPackageVersion(args.get("SYNC_STEP_PREFIX_buildNumber"));
        params.overridePackageVersion = defaultIfEmptyAndTrim(args.get("SYNC_STEP_PREFIX_overridePackageVersion"));
        params.compareOptions = defaultIfEmptyAndTrim(args.get("SYNC_STEP_PREFIX_compareOptions"));
        params.transactionIsoLvl = defaultIfEmptyAndTrim(args.get("SYNC_STEP_PREFIX_transactionIsoLvl"));
        params.sqlCompareFilter = defaultIfEmptyAndTrim(args.get("SYNC_STEP_PREFIX_sqlCompareFilter"));
        params.overrideQueryTimeout = defaultIfEmptyAndTrim(args.get("SYNC_STEP_PREFIX_queryTimeout"));

        params.finalVersion = Utils.makeFinalVersion(params.defaultPackageVersion, params.overridePackageVersion);

        if (workDir != null) {
            params.workdir = workDir.toPath();
            params.artifact = Utils.findArtifact(params.workdir, params.packageId, params.finalVersion);
            params.scriptLocation = params.workdir.resolve(Constants.psScriptsLocation);
        }

        params.db = fillConnectionInfoSync(args.get("SYNC_STEP_PREFIX_authenticationType"),
                args.get("SYNC_STEP_PREFIX_server"),
                args.get("SYNC_STEP_PREFIX_database"),
                args.get("SYNC_STEP_PREFIX_userName"),
                args.get("SYNC_STEP_PREFIX_password")
        );

        return params;
    }

    /**
     * Reads PUBLISH_STEP_PREFIX_ keys for the package and the NuGet feed. No connection info is
     * filled, so db stays null.
     */
    public static PublishParameters fillPublishStepParams(Map<String, String> args, File workdir) {

        PublishParameters params = new PublishParameters();

        params.packageId = defaultIfEmptyAndTrim(args.get("PUBLISH_STEP_PREFIX_packageId"));
        params.defaultPackageVersion = makeDefaultPackageVersion(args.get("PUBLISH_STEP_PREFIX_buildNumber"));
        params.overridePackageVersion = defaultIfEmptyAndTrim(args.get("PUBLISH_STEP_PREFIX_overridePackageVersion"));
        params.nugetFeedUrl = defaultIfEmptyAndTrim(args.get("PUBLISH_STEP_PREFIX_nugetFeedUrl"));
        params.nugetFeedApiKey = defaultIfEmptyAndTrim(args.get("PUBLISH_STEP_PREFIX_nugetFeedApiKey"));
        params.finalVersion = Utils.makeFinalVersion(params.defaultPackageVersion, params.overridePackageVersion);

        if (workdir != null){
            params.workdir = workdir.toPath();
            params.artifact = Utils.findArtifact(params.workdir, params.packageId, params.finalVersion);
            params.scriptLocation = params.workdir.resolve(Constants.psScriptsLocation);
        }
        return params;
    }

    /**
     * Prefixes the untrimmed build number with "1.0.", so "42" gives "1.0.42". A missing number
     * gives an empty string, while an empty one gives "1.0.".
     */
    private static String makeDefaultPackageVersion(String buildNumber) {
        if (buildNumber != null) {
            return "1.0.".concat(buildNumber);
        }
        return "";
    }

    /**
     * Uses checkOutPath plus subfolder only when the trimmed mode is exactly "subfolder", so
     * checkout /w with subfolder "db" gives /w/db. Any other mode, including an empty one, uses
     * the checkout folder itself.
     */
    private static File getScriptFolder(String sourceFolderMode, String subfolder, Path checkOutPath) {
        sourceFolderMode = defaultIfEmptyAndTrim(sourceFolderMode);
        subfolder = defaultIfEmptyAndTrim(subfolder);

        final Path path = sourceFolderMode.equals("subfolder")
                ? Paths.get(checkOutPath.toString(), subfolder)
                : checkOutPath;

        return path.toFile();
    }
}

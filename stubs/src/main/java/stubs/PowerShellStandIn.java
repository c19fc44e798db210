/*
 * Stand-in for PowerShell with the Dralenia.DbForge.DevOpsAutomation.SqlServer module, SqlLocalDB
 * and a SQL Server behind them; started by bin/powershell, which holds the table of what is
 * installed. It reads the script given with -File line by line, prints one line for what each
 * command does (never a password or key) and does the file-level part of it only. A line it does
 * not know, or a command that fails, ends the run with exit code 1.
 */
package stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class PowerShellStandIn {
    private static final Set<String> flags = new HashSet<>(Arrays.asList("-NoProfile", "-NonInteractive"));
    private static final Set<String> scriptFunctions = new HashSet<>(Arrays.asList(
            "CheckPowerShellInstall", "CheckRequiredComponentInstall", "CreateLocalDbInstance", "DeleteLocalDbInstance"));

    private final Map<String, String> installed = new HashMap<>();
    private final Map<String, Map<String, Object>> variables = new HashMap<>();
    private final Set<String> modules = new HashSet<>();
    private boolean scriptFunctionsLoaded;

    static class Failure extends Exception {
        Failure(String message) {
            super(message);
        }
    }

    public static void main(String[] args) {
        try {
            new PowerShellStandIn().run(args);
        } catch (Failure | IOException ex) {
            System.err.println(ex.getMessage());
            System.exit(1);
        } catch (ExitException ex) {
            System.exit(ex.code);
        }
        System.exit(0);
    }

    /** The script's own exit: the functions of DbForgeScripts.ps1 end with exit 0 or exit 1. */
    static class ExitException extends RuntimeException {
        final int code;

        ExitException(int code) {
            this.code = code;
        }
    }

    void run(String[] args) throws Failure, IOException {
        for (String entry : String.valueOf(System.getenv("POWERSHELL_STANDIN_INSTALLED")).split("\\s+")) {
            String[] pair = entry.split("=", 2);
            if (pair.length == 2) {
                installed.put(pair[0], pair[1]);
            }
        }
        Path script = null;
        for (int i = 0; i < args.length; i++) {
            // Only these exact spellings are known, where PowerShell takes its command-line
            // parameters in any case, abbreviated, and many more of them; the -ExecutionPolicy
            // value is skipped unchecked.
            if (flags.contains(args[i])) {
                continue;
            } else if (args[i].equals("-ExecutionPolicy") && i + 1 < args.length) {
                i++;
            } else if (args[i].equals("-File") && i + 1 < args.length) {
                script = Paths.get(args[++i]);
            } else {
                throw new Failure("Unknown argument: " + args[i]);
            }
        }
        if (script == null) {
            throw new Failure("No -File given");
        }
        if (!Files.isRegularFile(script)) {
            throw new Failure("The script file " + script + " does not exist");
        }
        String text = new String(Files.readAllBytes(script), StandardCharsets.UTF_8).replace("\uFEFF", "");
        // Each line is one whole command; line continuations, block comments and trailing
        // comments, which PowerShell allows, are not understood.
        for (String line : text.split("\\r?\\n")) {
            if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
                runLine(tokenize(line.trim()));
            }
        }
    }

    /** Single-quoted strings, with doubled quotes inside, and words split by spaces. */
    static List<String> tokenize(String line) throws Failure {
        // Only single-quoted strings are known; double-quoted strings, backtick escapes and
        // expressions, which PowerShell has, stay parts of bare words.
        List<String> tokens = new ArrayList<>();
        int i = 0;
        while (i < line.length()) {
            char c = line.charAt(i);
            if (c == ' ') {
                i++;
            } else if (c == '\'') {
                StringBuilder value = new StringBuilder("'");
                i++;
                while (true) {
                    if (i >= line.length()) {
                        throw new Failure("Unterminated string: " + line);
                    }
                    if (line.charAt(i) == '\'' && (i + 1 >= line.length() || line.charAt(i + 1) != '\'')) {
                        i++;
                        break;
                    }
                    if (line.charAt(i) == '\'') {
                        i++;
                    }
                    value.append(line.charAt(i++));
                }
                tokens.add(value.toString());
            } else {
                int end = line.indexOf(' ', i);
                end = end < 0 ? line.length() : end;
                tokens.add(line.substring(i, end));
                i = end;
            }
        }
        return tokens;
    }

    private void runLine(List<String> tokens) throws Failure, IOException {
        String first = tokens.get(0);
        // Accepted and otherwise ignored: the run stops at the first failing command whatever this
        // says, where PowerShell by default continues after non-terminating errors.
        if (tokens.equals(Arrays.asList("$ErrorActionPreference", "=", "'Stop"))) {
            return;
        }
        if (first.equals("Import-Module") && tokens.size() == 2) {
            String module = value(tokens.get(1));
            if (!installed.containsKey(module)) {
                throw new Failure("Import-Module: module " + module + " is not installed");
            }
            modules.add(module);
            System.out.println("Imported module " + module + " " + installed.get(module));
            return;
        }
        if (first.equals(".") && tokens.size() == 2) {
            Path file = Paths.get(value(tokens.get(1)));
            if (!Files.isRegularFile(file)) {
                throw new Failure("Script file not found: " + file);
            }
            // Only checks that the file exists and marks the four known functions as defined;
            // PowerShell would run the script, defining whatever functions it holds.
            scriptFunctionsLoaded = true;
            return;
        }
        if (scriptFunctions.contains(first)) {
            if (!scriptFunctionsLoaded) {
                throw new Failure("The term '" + first + "' is not recognized");
            }
            List<String> args = new ArrayList<>();
            for (String token : tokens.subList(1, tokens.size())) {
                args.add(value(token));
            }
            throw new ExitException(scriptFunction(first, args) ? 0 : 1);
        }
        String target = null;
        // Only the result of a cmdlet can be assigned; PowerShell would also take a literal or any
        // other expression here.
        if (first.startsWith("$") && tokens.size() > 2 && tokens.get(1).equals("=")) {
            target = first.substring(1);
            tokens = tokens.subList(2, tokens.size());
        }
        // Cmdlets count as unknown until Import-Module has run, where PowerShell would load an
        // installed module on the first use of one of its commands.
        if (!modules.contains("Dralenia.DbForge.DevOpsAutomation.SqlServer")) {
            throw new Failure("The term '" + tokens.get(0) + "' is not recognized");
        }
        Map<String, Object> result = cmdlet(tokens.get(0), parameters(tokens.subList(1, tokens.size())));
        if (target != null) {
            variables.put(target, result);
        }
    }

    /** -Name value pairs and -Switch flags; a switch is given as Boolean.TRUE. */
    private Map<String, Object> parameters(List<String> tokens) throws Failure {
        Map<String, Object> parameters = new HashMap<>();
        for (int i = 0; i < tokens.size(); i++) {
            String name = tokens.get(i);
            if (!name.startsWith("-")) {
                throw new Failure("Unexpected token: " + name);
            }
            if (i + 1 < tokens.size() && !tokens.get(i + 1).startsWith("-")) {
                parameters.put(name.substring(1), argument(tokens.get(++i)));
            } else {
                parameters.put(name.substring(1), Boolean.TRUE);
            }
        }
        return parameters;
    }

    private Object argument(String token) throws Failure {
        if (token.startsWith("$env:")) {
            String value = System.getenv(token.substring(5));
            // An unset environment variable stops the run, where PowerShell gives $null.
            if (value == null) {
                throw new Failure("Environment variable " + token.substring(5) + " is not set");
            }
            return value;
        }
        if (token.startsWith("$")) {
            Object value = variables.get(token.substring(1));
            // An unassigned variable stops the run, where PowerShell outside strict mode gives
            // $null.
            if (value == null) {
                throw new Failure("Variable " + token + " is not set");
            }
            return value;
        }
        return value(token);
    }

    private static String value(String token) throws Failure {
        if (!token.startsWith("'")) {
            throw new Failure("Expected a quoted value: " + token);
        }
        return token.substring(1);
    }

    private boolean scriptFunction(String name, List<String> args) {
        switch (name) {
            case "CheckPowerShellInstall":
            case "CheckRequiredComponentInstall":
                String have = installed.get(args.get(0));
                boolean ok = have != null && compareVersions(have, args.get(1)) >= 0;
                System.out.println(args.get(0) + (ok ? " " + have + " is installed" : " " + args.get(1) + " or later is not installed"));
                return ok;
            case "CreateLocalDbInstance":
                System.out.println("LocalDB instance \"" + args.get(0) + "\" created and started");
                return true;
            default:
                System.out.println("LocalDB instance \"" + args.get(0) + "\" stopped and deleted");
                return true;
        }
    }

    static int compareVersions(String left, String right) {
        String[] a = left.split("\\.");
        String[] b = right.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return Integer.compare(x, y);
            }
        }
        return 0;
    }

    private Map<String, Object> cmdlet(String name, Map<String, Object> p) throws Failure, IOException {
        Map<String, Object> result = new HashMap<>();
        switch (name) {
            case "New-DbForgeConnection":
                allow(name, p, "Server", "Database", "WindowsAuthentication", "UserName", "Password");
                result.put("Server", require(name, p, "Server"));
                result.put("Database", require(name, p, "Database"));
                System.out.println("Connection to database '" + p.get("Database") + "' on '" + p.get("Server") + "' "
                        + (p.containsKey("WindowsAuthentication") ? "with Windows authentication" : "as user '" + require(name, p, "UserName") + "'"));
                return result;
            case "Invoke-DbForgeDatabaseBuild": {
                allow(name, p, "Connection", "SourceScriptFolder", "CompareOptions", "SqlCompareFilter", "TransactionIsolationLevel", "QueryTimeout");
                Path folder = Paths.get(require(name, p, "SourceScriptFolder"));
                List<Path> scripts = sqlFiles(folder);
                if (scripts.isEmpty()) {
                    throw new Failure(name + ": no .sql files in " + folder);
                }
                result.put("Folder", folder);
                result.put("Scripts", scripts);
                System.out.println("Built the database project from " + scripts.size() + " script(s) in " + folder
                        + " on database '" + connection(name, p).get("Database") + "'" + options(p));
                return result;
            }
            case "Set-DbForgePackageInfo": {
                allow(name, p, "Project", "Id", "Version");
                Map<String, Object> project = variable(name, p, "Project");
                project.put("Id", require(name, p, "Id"));
                project.put("Version", require(name, p, "Version"));
                System.out.println("Package ID '" + p.get("Id") + "', version '" + p.get("Version") + "'");
                return result;
            }
            case "Publish-DbForgeDatabaseProject": {
                allow(name, p, "Project", "OutputFolder");
                Map<String, Object> project = variable(name, p, "Project");
                Path folder = Paths.get(require(name, p, "OutputFolder"));
                Files.createDirectories(folder);
                Path packageFile = folder.resolve(project.get("Id") + "." + project.get("Version") + ".nupkg");
                zip((Path) project.get("Folder"), castPaths(project.get("Scripts")), packageFile);
                System.out.println("Wrote package " + packageFile);
                return result;
            }
            case "Invoke-DbForgeDatabaseExecute": {
                allow(name, p, "Connection", "Path", "Encoding", "ZipPassword", "IgnoreError");
                Path path = existing(name, require(name, p, "Path"));
                System.out.println("Executed " + path + " on database '" + connection(name, p).get("Database") + "'"
                        + (p.containsKey("Encoding") ? " with encoding " + p.get("Encoding") : "")
                        + (p.containsKey("IgnoreError") ? ", ignoring errors" : ""));
                return result;
            }
            case "Invoke-DbForgeTestBuild": {
                allow(name, p, "Connection", "Package", "CompareOptions", "SqlCompareFilter", "TransactionIsolationLevel", "QueryTimeout",
                        "InstallFramework", "DataGeneratorProject", "RunEveryTest", "RunTests", "OutputReport", "ReportFormat");
                Path packageFile = existing(name, require(name, p, "Package"));
                String database = (String) connection(name, p).get("Database");
                System.out.println("Deployed package " + packageFile.getFileName() + " to database '" + database + "'" + options(p));
                if (p.containsKey("InstallFramework")) {
                    System.out.println("Installed the unit test framework");
                }
                if (p.containsKey("DataGeneratorProject")) {
                    System.out.println("Filled test data from " + existing(name, (String) p.get("DataGeneratorProject")));
                }
                String tests = p.containsKey("RunEveryTest") ? "every test" : "tests " + require(name, p, "RunTests");
                Path report = Paths.get(require(name, p, "OutputReport"));
                String format = require(name, p, "ReportFormat");
                String suite = packageFile.getFileName().toString().replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
                Files.write(report, ("JUnit".equals(format)
                        ? "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<testsuites><testsuite name=\"" + suite + "\" tests=\"0\" failures=\"0\" errors=\"0\"/></testsuites>\n"
                        : "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<TestRun name=\"" + suite + "\"><ResultSummary outcome=\"Completed\"/></TestRun>\n")
                        .getBytes(StandardCharsets.UTF_8));
                System.out.println("Ran " + tests + "; wrote the " + format + " report " + report);
                return result;
            }
            case "Invoke-DbForgeSyncDatabase": {
                allow(name, p, "Connection", "Package", "CompareOptions", "SqlCompareFilter", "TransactionIsolationLevel", "QueryTimeout");
                Path packageFile = existing(name, require(name, p, "Package"));
                System.out.println("Synchronized database '" + connection(name, p).get("Database") + "' with package "
                        + packageFile.getFileName() + options(p));
                return result;
            }
            case "Publish-DbForgeNugetPackage": {
                allow(name, p, "Package", "Feed", "ApiKey");
                Path packageFile = existing(name, require(name, p, "Package"));
                String feed = require(name, p, "Feed");
                if (feed.matches("(?i)https?://.*")) {
                    throw new Failure(name + ": this stand-in reaches no network; give a feed folder instead of " + feed);
                }
                Path folder = Paths.get(feed);
                Files.createDirectories(folder);
                Files.copy(packageFile, folder.resolve(packageFile.getFileName()), StandardCopyOption.REPLACE_EXISTING);
                System.out.println("Pushed " + packageFile.getFileName() + " to feed folder " + folder
                        + (p.containsKey("ApiKey") ? " with an API key" : ""));
                return result;
            }
            case "Invoke-DbForgeExecuteScript": {
                allow(name, p, "Server", "Path");
                Path script = existing(name, require(name, p, "Path"));
                System.out.println("Executed " + script.getFileName() + " on '" + require(name, p, "Server") + "'");
                return result;
            }
            default:
                throw new Failure("The term '" + name + "' is not recognized");
        }
    }

    private static void allow(String name, Map<String, Object> p, String... known) throws Failure {
        for (String key : p.keySet()) {
            // Names must match exactly, where PowerShell accepts parameter names in any case and
            // as unambiguous prefixes.
            if (!Arrays.asList(known).contains(key)) {
                throw new Failure(name + ": unknown parameter -" + key);
            }
        }
    }

    private static String require(String name, Map<String, Object> p, String key) throws Failure {
        Object value = p.get(key);
        if (!(value instanceof String)) {
            throw new Failure(name + ": parameter -" + key + " is missing");
        }
        return (String) value;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> variable(String name, Map<String, Object> p, String key) throws Failure {
        Object value = p.get(key);
        if (!(value instanceof Map)) {
            throw new Failure(name + ": parameter -" + key + " must be an object");
        }
        return (Map<String, Object>) value;
    }

    private static Map<String, Object> connection(String name, Map<String, Object> p) throws Failure {
        return variable(name, p, "Connection");
    }

    private static Path existing(String name, String path) throws Failure {
        Path file = Paths.get(path);
        if (!Files.exists(file)) {
            throw new Failure(name + ": " + path + " does not exist");
        }
        return file;
    }

    private static String options(Map<String, Object> p) {
        String options = Stream.of("CompareOptions", "SqlCompareFilter", "TransactionIsolationLevel", "QueryTimeout")
                .filter(p::containsKey).map(key -> key + " " + p.get(key)).collect(Collectors.joining(", "));
        return options.isEmpty() ? "" : " (" + options + ")";
    }

    private static List<Path> sqlFiles(Path folder) throws IOException {
        if (!Files.isDirectory(folder)) {
            return new ArrayList<>();
        }
        try (Stream<Path> files = Files.walk(folder)) {
            return files.filter(file -> file.toString().toLowerCase().endsWith(".sql") && Files.isRegularFile(file))
                    .sorted().collect(Collectors.toList());
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Path> castPaths(Object value) {
        return (List<Path>) value;
    }

    private static void zip(Path folder, List<Path> files, Path target) throws IOException {
        // The package holds only the .sql scripts, with no .nuspec manifest such as every NuGet
        // package carries.
        try (OutputStream out = Files.newOutputStream(target); ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Path file : files) {
                zip.putNextEntry(new ZipEntry(folder.relativize(file).toString().replace('\\', '/')));
                Files.copy(file, zip);
                zip.closeEntry();
            }
        }
    }
}

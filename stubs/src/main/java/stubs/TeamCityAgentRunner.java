/*
 * Plays the TeamCity build agent's part for this project's agent plug-in, and no more: finds the
 * runner factories in the plug-in's Spring bean file, initializes the service of the asked run
 * type and asks it for its command line, which it prints and does not run.
 * Usage: TeamCityAgentRunner RUN_TYPE RUNNER_PARAMETERS.properties WORKING_DIRECTORY
 */
package stubs;

import jetbrains.buildServer.RunBuildException;
import jetbrains.buildServer.agent.AgentRunningBuild;
import jetbrains.buildServer.agent.BuildAgentConfiguration;
import jetbrains.buildServer.agent.BuildProgressLogger;
import jetbrains.buildServer.agent.BuildRunnerContext;
import jetbrains.buildServer.agent.BuildRunnerSettings;
import jetbrains.buildServer.agent.runner.CommandLineBuildService;
import jetbrains.buildServer.agent.runner.CommandLineBuildServiceFactory;
import jetbrains.buildServer.agent.runner.ProgramCommandLine;

import org.w3c.dom.Element;

import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Map;
import java.util.regex.Pattern;

public class TeamCityAgentRunner {
    private static final Pattern beanFileName = Pattern.compile("build-agent-plugin-.*\\.xml");

    public static void main(String[] args) throws Exception {
        if (args.length != 3) {
            System.err.println("Usage: teamcity-agent-run RUN_TYPE RUNNER_PARAMETERS.properties WORKING_DIRECTORY");
            System.exit(2);
        }
        System.exit(run(args[0], PluginFiles.readProperties(Paths.get(args[1])), new File(args[2]).getAbsoluteFile(), System.out));
    }

    public static int run(String runType, Map<String, String> runnerParameters, File workingDirectory, PrintStream out) throws Exception {
        CommandLineBuildServiceFactory factory = findFactory(runType);
        if (factory == null) {
            out.println("No runner factory of this agent's plug-ins runs " + runType);
            return 1;
        }
        BuildProgressLogger logger = new BuildProgressLogger(out);
        File agentTempDirectory = Files.createTempDirectory("agent-temp").toFile();
        AgentRunningBuild build = new AgentRunningBuild(logger,
                Collections.singletonList(new BuildRunnerSettings(runType, runnerParameters, true)),
                Collections.singletonMap("teamcity.build.workingDir", workingDirectory.getAbsolutePath()),
                agentTempDirectory);
        CommandLineBuildService service = factory.createService();
        try {
            service.initialize(build, new BuildRunnerContext(build, runType, runnerParameters, workingDirectory));
            ProgramCommandLine commandLine = service.makeProgramCommandLine();
            out.println("Command line: " + commandLine.getExecutablePath() + " " + String.join(" ", commandLine.getArguments())
                    + " (in " + commandLine.getWorkingDirectory() + ")");
            // The real agent calls afterProcessFinished after the command line's process has
            // exited; here it comes straight after printing, and no process is started.
            service.afterProcessFinished();
            return 0;
        } catch (RunBuildException ex) {
            out.println(ex.getMessage());
            return 1;
        } finally {
            agentTempDirectory.delete();
        }
    }

    private static CommandLineBuildServiceFactory findFactory(String runType) throws Exception {
        ClassLoader loader = TeamCityAgentRunner.class.getClassLoader();
        BuildAgentConfiguration agentConfiguration = new BuildAgentConfiguration() {
        };
        for (URL beanFile : PluginFiles.findInMetaInf(loader, beanFileName)) {
            for (Element bean : PluginFiles.elements(PluginFiles.readXml(beanFile).getDocumentElement(), "bean")) {
                // Only the bean's class attribute is read, and the class is built through its
                // no-argument constructor; Spring would also apply any constructor arguments or
                // properties that the bean file declares.
                Object instance = loader.loadClass(bean.getAttribute("class")).getDeclaredConstructor().newInstance();
                if (instance instanceof CommandLineBuildServiceFactory) {
                    CommandLineBuildServiceFactory factory = (CommandLineBuildServiceFactory) instance;
                    if (factory.getBuildRunnerInfo().getType().equals(runType)
                            && factory.getBuildRunnerInfo().canRun(agentConfiguration)) {
                        return factory;
                    }
                }
            }
        }
        return null;
    }
}

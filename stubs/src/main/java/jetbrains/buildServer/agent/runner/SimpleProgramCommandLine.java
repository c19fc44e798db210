/* Stand-in for the TeamCity agent API: only the members this project and the stubs runner use. */
package jetbrains.buildServer.agent.runner;

import jetbrains.buildServer.agent.BuildRunnerContext;

import java.util.List;

/**
 * Gives no environment variables, unlike TeamCity's, which also passes on the build's environment.
 */
public class SimpleProgramCommandLine implements ProgramCommandLine {
    private final BuildRunnerContext context;
    private final String executablePath;
    private final List<String> arguments;

    public SimpleProgramCommandLine(BuildRunnerContext context, String executablePath, List<String> arguments) {
        this.context = context;
        this.executablePath = executablePath;
        this.arguments = arguments;
    }

    @Override
    public String getExecutablePath() {
        return executablePath;
    }

    @Override
    public String getWorkingDirectory() {
        return context.getWorkingDirectory().getAbsolutePath();
    }

    @Override
    public List<String> getArguments() {
        return arguments;
    }
}

/* Stand-in for the TeamCity agent API: only the members this project and the stubs runner use. */
package jetbrains.buildServer.agent.runner;

import java.util.List;

public interface ProgramCommandLine {
    String getExecutablePath();

    String getWorkingDirectory();

    List<String> getArguments();
}

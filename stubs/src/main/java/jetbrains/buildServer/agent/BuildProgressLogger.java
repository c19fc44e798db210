/* Stand-in for the TeamCity agent API: only the members this project and the stubs runner use. */
package jetbrains.buildServer.agent;

import java.io.PrintStream;

/** Prints each message, and each error marked with "error: ", as the agent's build log. */
public class BuildProgressLogger {
    private final PrintStream out;

    public BuildProgressLogger(PrintStream out) {
        this.out = out;
    }

    public void message(String message) {
        out.println(message);
    }

    public void error(String message) {
        out.println("error: " + message);
    }
}

/* Stand-in for the TeamCity agent API: only the members this project and the stubs runner use. */
package jetbrains.buildServer;

public class RunBuildException extends Exception {
    private boolean logStacktrace = true;

    public RunBuildException(String message, Throwable cause) {
        super(message, cause);
    }

    public void setLogStacktrace(boolean logStacktrace) {
        this.logStacktrace = logStacktrace;
    }

    public boolean isLogStacktrace() {
        return logStacktrace;
    }
}

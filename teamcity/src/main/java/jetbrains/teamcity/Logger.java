/*
 * Adapts the TeamCity build logger to BaseLogger, so steps write errors and messages straight into
 * the build log.
 */
package jetbrains.teamcity;

import com.dralenia.dbforge.core.BaseLogger;

import jetbrains.buildServer.agent.BuildProgressLogger;

public class Logger extends BaseLogger {
    private BuildProgressLogger logger;

    public Logger(BuildProgressLogger logger) {
        this.logger = logger;
    }

    @Override
    public void error(String s) {
        logger.error(s);
    }

    @Override
    public void message(String s) {
        logger.message(s);
    }

}

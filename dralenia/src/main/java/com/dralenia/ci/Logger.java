/*
 * Adapts BaseLogger to Bamboo's BuildLogger, sending errors to the build's error log and messages
 * to its ordinary log.
 */
package com.dralenia.ci;

import com.atlassian.bamboo.build.logger.BuildLogger;
import com.dralenia.dbforge.core.BaseLogger;

public class Logger extends BaseLogger {
    private BuildLogger logger;

    public Logger(BuildLogger logger) {
        this.logger = logger;
    }
    @Override
    public void error(String s) {
        logger.addErrorLogEntry(s);
    }

    @Override
    public void message(String s) {
        logger.addBuildLogEntry(s);
    }
}

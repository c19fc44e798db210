/*
 * A BaseLogger that discards every error and message.
 */
package com.dralenia.ci;

import com.dralenia.dbforge.core.BaseLogger;

public class LoggerStub extends BaseLogger {
    @Override
    public void error(String s) {

    }

    @Override
    public void message(String s) {

    }
}

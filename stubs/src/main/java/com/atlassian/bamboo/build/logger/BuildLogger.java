/* Stand-in for the Bamboo host API: only the members this project and the stubs runner use. */
package com.atlassian.bamboo.build.logger;

import java.util.ArrayList;
import java.util.List;

/** Keeps the build log's lines in order; errors are marked with "error: ". */
public class BuildLogger {
    private final List<String> lines = new ArrayList<>();

    public void addBuildLogEntry(String text) {
        lines.add(text);
    }

    public void addErrorLogEntry(String text) {
        lines.add("error: " + text);
    }

    public List<String> getLines() {
        return lines;
    }
}

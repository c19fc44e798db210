/*
 * Two-method step contract: run returns a boolean, getArtifact a Path.
 */
package com.dralenia.dbforge.core;

import java.nio.file.Path;

public interface IStep {
    boolean run();
    Path getArtifact();
}

/*
 * Holds a command string and the working directory it runs in.
 */
package com.dralenia.dbforge.core;

import java.nio.file.Path;

class ProcessInfo {
	String cmdString;
	Path workdir;
}

/*
 * Names the two source folder modes as string constants, readable too through instance getter
 * methods.
 */
package com.dralenia.dbforge.core;

public class SourceFolderModes {
    
    public static final String vcsroot = "vcsroot";
    public static final String subfolder = "subfolder";    
    
    public String getSubfolder() {
        return subfolder;
    }

    public String getVcsroot() {
        return vcsroot;
    }
    
}

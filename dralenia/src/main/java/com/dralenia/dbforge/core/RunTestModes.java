/*
 * Defines the two test-run mode strings as constants and exposes them through instance getters.
 */
package com.dralenia.dbforge.core;

public class RunTestModes{

    public static final String runAll = "runAll";
    public static final String runOnly = "runOnly";
    

    public RunTestModes() {
    }
    
    public String getRunAll(){
        return runAll;
    }
    
    public String getRunOnly(){
        return runOnly;
    }

}

/*
 * Holds test-step settings on top of AdvancedParameters. These cover which tests to run and how,
 * whether to generate test data from a dgen file, where to write the report and in which format,
 * and whether to install the test framework. Fields are public and also reachable through
 * bean-style getters and setters. toString wraps the inherited dump in TEST banners and adds four
 * of the test fields.
 */
package com.dralenia.dbforge.core;

public class TestParameters extends AdvancedParameters{

    
    public String runTestMode;
    
    public String runTests;

    public String dgenFile;
    public boolean generateTestData;
    public String outputReport;
    public boolean runEveryTests;
    public String dgenFileFullPath;

    /**
     * The format name depends only on isMsTestFormat: true gives "MsTest", and false, the default,
     * gives "JUnit".
     */
    String getOutputReportFormat() {
        return isMsTestFormat ? "MsTest" : "JUnit";
    }
    /**
     * Defaults are the JUnit format with framework installation on, until a setter or direct
     * assignment changes them.
     */
    public boolean isMsTestFormat = false;
    public boolean installFramework = true;

    public String getRunTestMode() {
        return runTestMode;
    }

    public void setRunTestMode(String runTestMode) {
        this.runTestMode = runTestMode;
    }

    public String getRunTests() {
        return runTests;
    }

    public void setRunTests(String runTests) {
        this.runTests = runTests;
    }

    public String getDgenFile() {
        return dgenFile;
    }

    public void setDgenFile(String dgenFile) {
        this.dgenFile = dgenFile;
    }

    public boolean isGenerateTestData() {
        return generateTestData;
    }

    public void setGenerateTestData(boolean generateTestData) {
        this.generateTestData = generateTestData;
    }

    @Override
    public String toString() {
        String line = Constants.paramsLineEnd;
        String lineSeparator = Constants.lineSeparator;
        StringBuilder sb = new StringBuilder();
        sb.append(lineSeparator).append("================================").append("TEST params start").append("================================").append(lineSeparator);
        sb.append(super.toString());
        // Each value follows an opening quote and is closed by Constants.paramsLineEnd.
        // outputReport, runEveryTests, dgenFileFullPath, isMsTestFormat and installFramework are
        // not printed.
        sb.append("param.runTestMode = \"").append(this.runTestMode).append(line);
        sb.append("param.runTests = \"").append(this.runTests).append(line);
        sb.append("param.generateTestData = \"").append(this.generateTestData).append(line);
        sb.append("param.dgenFile = \"").append(this.dgenFile).append(line);
        sb.append("================================").append("TEST params end").append("================================").append(Constants.lineSeparator);
        return sb.toString();
    }

    public String getOutputReport() {
        return outputReport;
    }

    public void setOutputReport(String outputReport) {
        this.outputReport = outputReport;
    }

    public boolean isRunEveryTests() {
        return runEveryTests;
    }

    public void setRunEveryTests(boolean runEveryTests) {
        this.runEveryTests = runEveryTests;
    }

    public String getDgenFileFullPath() {
        return dgenFileFullPath;
    }

    public void setDgenFileFullPath(String dgenFileFullPath) {
        this.dgenFileFullPath = dgenFileFullPath;
    }

    public boolean isMsTestFormat() {
        return isMsTestFormat;
    }

    /**
     * The setter name drops the "is" that the field and its getter keep; all three refer to the
     * same flag that getOutputReportFormat reads.
     */
    public void setMsTestFormat(boolean msTestFormat) {
        this.isMsTestFormat = msTestFormat;
    }

    public boolean isInstallFramework() {
        return installFramework;
    }

    public void setInstallFramework(boolean installFramework) {
        this.installFramework = installFramework;
    }
}

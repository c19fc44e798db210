/*
 * Holds the settings for the step that runs SQL files against a database, on top of the shared
 * fields in Parameters. ParametersBuilder.fillExecuteStepParams writes the public fields directly.
 * ExecuteStep reads them when it builds its command and logs toString while validating.
 */
package com.dralenia.dbforge.core;

public class ExecuteParameters extends Parameters {
    public String filesToExecute;
    public String fileEncoding;
    public String zipPassword;
    /**
     * Boxed, but the builder always stores true or false. Only the exact trimmed text "true" gives
     * true, so "TRUE" or an empty value gives false.
     */
    public Boolean ignoreError;

    public ExecuteParameters() {
    }

    public String getFilesToExecute() {
        return filesToExecute;
    }

    public void setFilesToExecute(String filesToExecute) {
        this.filesToExecute = filesToExecute;
    }

    public String getFileEncoding() {
        return fileEncoding;
    }

    public void setFileEncoding(String fileEncoding) {
        this.fileEncoding = fileEncoding;
    }

    public String getZipPassword() {
        return zipPassword;
    }

    public void setZipPassword(String zipPassword) {
        this.zipPassword = zipPassword;
    }

    public Boolean getIgnoreError() {
        return ignoreError;
    }

    public void setIgnoreError(Boolean ignoreError) {
        this.ignoreError = ignoreError;
    }

    /**
     * Replaces the inherited output instead of extending it, so packageId and the package versions
     * are not printed. zipPassword is written as a fixed "*****", so the logged text never carries
     * its value.
     */
    @Override
    public String toString() {
        final String paramsLineEnd = Constants.paramsLineEnd;
        final String lineSeparator = Constants.lineSeparator;

        StringBuilder sb = new StringBuilder();

        sb.append(lineSeparator)
                .append("================================").append("EXECUTE params start").append("================================")
                .append(lineSeparator)
                .append("param.workdir = \"").append(workdir).append(paramsLineEnd)
                .append("param.scriptLocation = \"").append(scriptLocation).append(paramsLineEnd)
                .append("param.filesToExecute = \"").append(filesToExecute).append(paramsLineEnd)
                .append("param.fileEncoding = \"").append(fileEncoding).append(paramsLineEnd)
                .append("param.zipPassword = \"").append("*****").append(paramsLineEnd)
                .append("param.ignoreError = \"").append(ignoreError).append(paramsLineEnd)
                .append("================================").append("EXECUTE params end").append("================================")
                .append(lineSeparator);

        return sb.toString();
    }
}

/*
 * Base class for every step's settings: the connection, package id and versions, working folders
 * and the located artifact. ParametersBuilder fills the public fields directly. It derives
 * finalVersion from the default and override versions, and the artifact from the working folder
 * and finalVersion. The getters and setters are a second way to reach the same fields.
 */
package com.dralenia.dbforge.core;

import java.io.File;
import java.nio.file.Path;

public abstract class Parameters {
    /**
     * Has no getter or setter and is used as a plain field, for example by ExecuteStep when it
     * logs and builds the connection script.
     */
    public ConnectionInfo db;
    public String packageId;
    public String defaultPackageVersion;
    public String overridePackageVersion;
    public Path workdir;
    public Path scriptLocation;
    public String finalVersion;
    public File artifact;

    public Parameters() {
    }

    public String getPackageId() {
        return this.packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getDefaultPackageVersion() {
        return this.defaultPackageVersion;
    }

    public Path getWorkdir() {
        return this.workdir;
    }

    public void setWorkdir(Path workdir) {
        this.workdir = workdir;
    }

    public String getOverridePackageVersion() {
        return this.overridePackageVersion;
    }

    public void setOverridePackageVersion(String overridePackageVersion) {
        this.overridePackageVersion = overridePackageVersion;
    }

    public Path getScriptLocation() {
        return scriptLocation;
    }

    public void setScriptLocation(Path scriptLocation) {
        this.scriptLocation = scriptLocation;
    }

    public String getFinalVersion() {
        return finalVersion;
    }

    public void setFinalVersion(String finalVersion) {
        this.finalVersion = finalVersion;
    }

    public File getArtifact() {
        return artifact;
    }

    public void setArtifact(File artifact) {
        this.artifact = artifact;
    }

    /**
     * Prints only packageId, workdir, scriptLocation and both package versions. db, finalVersion
     * and artifact are left out, and ExecuteParameters replaces this output entirely.
     */
    @Override
    public String toString() {
        final String paramsLineEnd = Constants.paramsLineEnd;

        StringBuilder sb = new StringBuilder();

        sb.append("param.packageId = \"").append(packageId).append(paramsLineEnd)
                .append("param.workdir = \"").append(workdir).append(paramsLineEnd)
                .append("param.scriptLocation = \"").append(scriptLocation).append(paramsLineEnd)
                .append("param.defaultPackageVersion = \"").append(defaultPackageVersion).append(paramsLineEnd)
                .append("param.overridePackageVersion = \"").append(overridePackageVersion).append(paramsLineEnd);

        return sb.toString();
    }
}

/*
 * Holds the Build step's settings: the source script folder with its mode and subfolder, the
 * output folder and the final publish folder. They sit on top of the advanced and base parameters,
 * and toString renders everything as a bannered text block for logging. Only outputFolder and
 * finalFolder have accessors; the other fields are used directly.
 */
package com.dralenia.dbforge.core;

import java.io.File;

public class BuildParameters extends AdvancedParameters {

  public File sourceScriptFolder;
  public String outputFolder;
  /**
   * BuildStep creates this directory if it is missing and publishes the database project into it.
   */
  public File finalFolder;
  public String sourceFolderMode;
  public String subfolder;

  /**
   * @return the outputFolder
   */
  public String getOutputFolder() {
    return outputFolder;
  }

  /**
   * @param outputFolder the outputFolder to set
   */
  public void setOutputFolder(String outputFolder) {
    this.outputFolder = outputFolder;
  }

  /**
   * @return the finalFolder
   */
  public File getFinalFolder() {
    return finalFolder;
  }

  /**
   * @param finalFolder the finalFolder to set
   */
  public void setFinalFolder(File finalFolder) {
    this.finalFolder = finalFolder;
  }

 
  /**
   * Inherited fields are printed inside the BUILD start and end banners, before the Build-specific
   * fields; a null File prints as null.
   */
  @Override
  public String toString() {
    String paramsLineEnd = Constants.paramsLineEnd;
    String lineSeparator = Constants.lineSeparator;
    StringBuilder sb = new StringBuilder();
    sb.append(lineSeparator)
      .append("================================")
      .append("BUILD params start")
      .append("================================")
      .append(lineSeparator)
      .append(super.toString())
      .append("param.sourceFolderMode = \"")
      .append(sourceFolderMode)
      .append(paramsLineEnd)
      .append("param.subfolder = \"")
      .append(subfolder)
      .append(paramsLineEnd)
      .append("param.sourceScriptFolder = \"")
      .append(sourceScriptFolder)
      .append(paramsLineEnd)
      .append("param.outputFolder = \"")
      .append(outputFolder)
      .append(paramsLineEnd)
      .append("param.finalFolder = \"")
      .append(finalFolder)
      .append(paramsLineEnd)
      .append("================================")
      .append("BUILD params end")
      .append("================================")
      .append(lineSeparator);

    return sb.toString();
  }
}

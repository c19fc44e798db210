/*
 * Adds the advanced comparison and execution settings to Parameters for step parameter classes
 * such as BuildParameters, and appends them to the inherited text dump. compareOptions starts as
 * an empty string while the other three start as null.
 */
package com.dralenia.dbforge.core;

public abstract class AdvancedParameters extends Parameters {

  public String compareOptions = "";
  public String transactionIsoLvl;
  public String sqlCompareFilter;
  public String overrideQueryTimeout;


  /**
   * @return the compareOptions
   */
  public String getCompareOptions() {
    return compareOptions;
  }

  /**
   * @param compareOptions the compareOptions to set
   */
  public void setCompareOptions(String compareOptions) {
    this.compareOptions = compareOptions;
  }

  public String getTransactionIsoLvl() {
    return transactionIsoLvl;
  }

  public void setTransactionIsoLvl(String transactionIsoLvl) {
    this.transactionIsoLvl = transactionIsoLvl;
  }

  public String getSqlCompareFilter() {
    return sqlCompareFilter;
  }

  public void setSqlCompareFilter(String sqlCompareFilter) {
    this.sqlCompareFilter = sqlCompareFilter;
  }

  public String getOverrideQueryTimeout() {
    return overrideQueryTimeout;
  }

  public void setOverrideQueryTimeout(String overrideQueryTimeout) {
    this.overrideQueryTimeout = overrideQueryTimeout;
  }


  /**
   * Each entry is written as param.name = " followed by the value and Constants.paramsLineEnd,
   * after the inherited Parameters dump. An unset transactionIsoLvl therefore appears as
   * param.transactionIsoLvl = "null followed by paramsLineEnd.
   */
  @Override
  public String toString() {
    String paramsLineEnd = Constants.paramsLineEnd;
    StringBuilder sb = new StringBuilder();
    sb.append(super.toString())
      .append("param.compareOptions = \"")
      .append(compareOptions)
      .append(paramsLineEnd)
      .append("param.transactionIsoLvl = \"")
      .append(transactionIsoLvl)
      .append(paramsLineEnd)
      .append("param.sqlCompareFilter = \"")
      .append(sqlCompareFilter)
      .append(paramsLineEnd)
      .append("param.overrideQueryTimeout = \"")
      .append(overrideQueryTimeout)
      .append(paramsLineEnd);

    return sb.toString();
  }
}

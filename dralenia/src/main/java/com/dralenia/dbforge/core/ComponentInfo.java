package com.dralenia.dbforge.core;

import java.util.HashMap;
import java.util.Map;

/**
 * A desktop product that a step needs on the agent: its installer id, name and the least version
 * the plug-in works with.
 */
class ComponentInfo {
  private static final ComponentInfo studio =
      new ComponentInfo("DraleniaStudioMSSql_is1", "dbForge Studio for SQL Server", "6.0.0");
  private static final Map<String, ComponentInfo> components = new HashMap<>();

  static {
    add(new ComponentInfo("DraleniaSchemaCompareMSSql_is1", "dbForge Schema Compare for SQL Server", "5.0.0"));
    add(new ComponentInfo("DraleniaDataGeneratorMSSql_is1", "dbForge Data Generator for SQL Server", "5.0.0"));
    add(new ComponentInfo("DraleniaUnitTest_is1", "dbForge Unit Test for SQL Server", "1.0.0"));
  }

  private final String id;
  private final String name;
  private final String version;

  private ComponentInfo(String id, String name, String version) {
    this.id = id;
    this.name = name;
    this.version = version;
  }

  private static void add(ComponentInfo component) {
    components.put(component.id, component);
  }

  static ComponentInfo GetComponentInfo(String id) {
    return components.get(id);
  }

  static ComponentInfo GetStudioInfo() {
    return studio;
  }

  String GetId() {
    return id;
  }

  String GetComponentName() {
    return name;
  }

  String GetComponentVersion() {
    return version;
  }

  /**
   * The arguments of the script function CheckRequiredComponentInstall: the installer id and the
   * least version.
   */
  String[] GetPSCallingParams() {
    return new String[]{id, version};
  }
}

/*
 * Checks, before any step runs, that the host has the tools the chosen steps need, and logs
 * whatever is absent. It maps step ids to their required components, merges them for the given
 * steps, and copies the PowerShell script into the working directory. It then asks that script
 * whether the PowerShell module and each component are installed. validate returns true only when
 * nothing is reported missing, and false on an I/O failure while copying the script.
 */
package com.dralenia.dbforge.core;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class EnvironmentValidator {
  private final BaseLogger logger;

  EnvironmentValidator(BaseLogger logger) {
    this.logger = logger;
  }

  boolean validate(Path workdir, List<StepInfo> steps) {
    try {
      Map<StepIds, ArrayList<ComponentInfo>> stepCompParams = getComponentsOfSteps();

      Map<String, ComponentInfo> checkComponents = getComponentsForCheck(steps, stepCompParams);
      List<String> failedComponents = new ArrayList<>();

      // The script must be copied before any check below, since every PowerShell call is given
      // this path.
      Path scriptLocation = Utils.copyResourceToWorkDir(workdir, Constants.psScriptsLocation, logger);

      // A null result means the module was found; otherwise the string is its entry for the
      // missing list.
      String psComponentFailedDescription = checkPowerShellInstalled(workdir, scriptLocation);
      failedComponents.addAll(checkComponentsAreInstalled(workdir, checkComponents, scriptLocation));

      writeFailedComponentsListToLog(psComponentFailedDescription, failedComponents);

      return psComponentFailedDescription == null && failedComponents.isEmpty();
    } catch (IOException ex) {
      logger.error("Unexpected I/O exception executing cmdlet: " + ex.getMessage());
      return false;
    }
  }

  private List<String> checkComponentsAreInstalled(Path workingDir, Map<String, ComponentInfo> checkComponents, Path scriptLocation) {
    List<String> failedComponents = new ArrayList<>();

    // If the studio is found, it counts as providing every component, so the per-component loop is
    // skipped and no component is reported.
    boolean isStudio = PowerShellExecutor.getExecutor().execute(workingDir, scriptLocation, "CheckRequiredComponentInstall",
        ComponentInfo.GetStudioInfo().GetPSCallingParams(), logger);

    if (!isStudio) {
      for (Map.Entry<String, ComponentInfo> entry : checkComponents.entrySet()) {
        boolean isInstalled = PowerShellExecutor.getExecutor().execute(workingDir, scriptLocation, "CheckRequiredComponentInstall",
            entry.getValue().GetPSCallingParams(), logger);
        if (!isInstalled)
          failedComponents.add(String.format("%s, ver. %s", entry.getValue().GetComponentName(), entry.getValue().GetComponentVersion()));
      }
    }
    return failedComponents;
  }

  private String checkPowerShellInstalled(Path workingDir, Path scriptLocation) {
    String failedDescription = null;

    boolean isInstalled = PowerShellExecutor.getExecutor().execute(workingDir, scriptLocation,
        "CheckPowerShellInstall",
        new String[]{"Dralenia.DbForge.DevOpsAutomation.SqlServer", "1.1.1"}, logger);

    if (!isInstalled) {
      failedDescription = String.format("%s, ver. %s", "dbForge DevOps Automation PowerShell for SQL Server", "1.1.1");
    }

    return failedDescription;
  }

  private void writeFailedComponentsListToLog(String psComponentFailedDescription, List<String> failedComponentNames) {
    // Nothing at all is logged when everything is present.
    if (psComponentFailedDescription != null || failedComponentNames.size() != 0) {
      logger.message("The dbForge DevOps Automation for SQL Server plugin requires the following components to be installed:");
      logger.message("\r\n");

      if (psComponentFailedDescription != null) {
        logger.message("\t" + psComponentFailedDescription);
      }

      if (failedComponentNames.size() > 0) {
        for (String name : failedComponentNames) {
          logger.message("\t" + name);
        }

        // The studio is offered as an alternative only when components are missing, not when only
        // the PowerShell module is.
        logger.message("\tor");
        logger.message("\t" + String.format("%s Enterprise edition, ver. %s", ComponentInfo.GetStudioInfo().GetComponentName(), ComponentInfo.GetStudioInfo().GetComponentVersion()));
      }

      logger.message("\r\n");
      logger.message("You can download these products at:");
      logger.message("https://www.downloads.example/dbforge/sql/sql-tools/download.html");
      logger.message("https://www.downloads.example/dbforge/sql/studio/download.html");
    }
  }

  private Map<String, ComponentInfo> getComponentsForCheck(List<StepInfo> steps, Map<StepIds, ArrayList<ComponentInfo>> stepComponentParams) {
    Map<String, ComponentInfo> checkComponents = new HashMap<>();

    for (int i = 0; i < steps.size(); i++) {

      StepIds stepId = steps.get(i).stepId;

      // Steps with a null id, or with an id that has no entry in the map, add nothing.
      if (stepId != null && stepComponentParams.keySet().contains(stepId)) {
        List<ComponentInfo> listStepComponents = stepComponentParams.get(stepId);

        for (int j = 0; j < listStepComponents.size(); j++) {
          // Components are keyed by id, so one shared by several steps is checked once; with both
          // Build and Execute selected, the component both lists add is kept once.
          if (!checkComponents.containsKey(listStepComponents.get(j).GetId())) {
            checkComponents.put(listStepComponents.get(j).GetId(), listStepComponents.get(j));
          }
        }
      }
    }

    return checkComponents;
  }

  private Map<StepIds, ArrayList<ComponentInfo>> getComponentsOfSteps() {
    Map<StepIds, ArrayList<ComponentInfo>> stepComponents = new HashMap<>();
    // Only Build, Execute and Test have requirements here; any other step id needs no component.
    stepComponents.put(StepIds.Build, getBuildStepComponents());
    stepComponents.put(StepIds.Execute, getExecuteStepComponents());
    stepComponents.put(StepIds.Test, getTestStepComponents());

    return stepComponents;
  }

  private ArrayList<ComponentInfo> getTestStepComponents() {
    ArrayList<ComponentInfo> components = new ArrayList<>();
    components.add(ComponentInfo.GetComponentInfo("DraleniaUnitTest_is1"));
    components.add(ComponentInfo.GetComponentInfo("DraleniaDataGeneratorMSSql_is1"));

    return components;
  }

  private ArrayList<ComponentInfo> getBuildStepComponents() {
    ArrayList<ComponentInfo> components = new ArrayList<>();
    components.add(ComponentInfo.GetComponentInfo("DraleniaSchemaCompareMSSql_is1"));

    return components;
  }

  private ArrayList<ComponentInfo> getExecuteStepComponents() {
    ArrayList<ComponentInfo> components = new ArrayList<>();
    components.add(ComponentInfo.GetComponentInfo("DraleniaSchemaCompareMSSql_is1"));

    return components;
  }
}

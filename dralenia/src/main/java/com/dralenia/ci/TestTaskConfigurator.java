/*
 * Backs the Test task's create and edit form in Bamboo. It fills the view context with option
 * maps, constant-holder objects and field values, turns submitted form parameters into the stored
 * task configuration, and checks them through StepManager. Every field uses a TEST_STEP_PREFIX_
 * key, and the same sixteen keys appear in both context populators and in generateTaskConfigMap,
 * so a new field has to be added in all three. The option maps exist only after setI18nResolver
 * has been injected, so both populators rely on that injection having happened first.
 */
package com.dralenia.ci;

import com.atlassian.bamboo.build.Job;
import com.atlassian.bamboo.collections.ActionParametersMap;
import com.atlassian.bamboo.security.EncryptionService;
import com.atlassian.bamboo.task.AbstractTaskConfigurator;
import com.atlassian.bamboo.task.TaskDefinition;
import com.atlassian.bamboo.task.TaskRequirementSupport;
import com.atlassian.bamboo.utils.error.ErrorCollection;
import com.atlassian.bamboo.v2.build.agent.capability.Requirement;
import com.atlassian.bamboo.v2.build.agent.capability.RequirementImpl;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.message.I18nResolver;
import com.dralenia.dbforge.core.AuthenticationTypes;
import com.dralenia.dbforge.core.CapabilitiesConsts;
import com.dralenia.dbforge.core.RunTestModes;
import com.dralenia.dbforge.core.ServerTypes;
import com.dralenia.dbforge.core.StepIds;
import com.dralenia.dbforge.core.StepManager;
import com.dralenia.dbforge.core.TestStepConstants;
import com.dralenia.dbforge.core.TransactionIsoLevelsList;
import com.dralenia.dbforge.core.ValidationError;
import com.google.common.collect.ImmutableMap;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TestTaskConfigurator
        extends AbstractTaskConfigurator
        implements TaskRequirementSupport {

  /**
   * These are the option maps for the form, each keyed by the value used in the configuration with
   * a localized label as its value. They stay null until setI18nResolver runs.
   */
  Map<String, String> runTestModes;
  Map<String, String> serverTypes;
  Map<String, String> authenticationTypes;

  @ComponentImport
  private I18nResolver i18nResolver;

  @ComponentImport
  private EncryptionService encryptionService;

  /**
   * Builds all three option maps from localized labels when the resolver is injected.
   * ImmutableMap.of keeps insertion order, so options iterate in the order listed. The keys, such
   * as runAll and localDb, match the defaults that populateContextForCreate puts in the context.
   */
  @Inject
  public void setI18nResolver(I18nResolver i18NResolver) {
    this.i18nResolver = i18NResolver;

    runTestModes = ImmutableMap.of(
            "runAll", i18NResolver.getText("dbforge.testStep.RunTestsSection.RunEveryTest.label"),
            "runOnly", i18NResolver.getText("dbforge.testStep.RunTestsSection.RunOnly.label")
            );

    serverTypes = ImmutableMap.of(
            "localDb", i18NResolver.getText("dbforge.testStep.DatabaseServerSection.LocalDb.label"),
            "server", i18NResolver.getText("dbforge.testStep.DatabaseServerSection.SqlServer.label")
            );

    authenticationTypes = ImmutableMap.of(
            "windowsAuthentication", i18NResolver.getText("dbforge.testStep.DatabaseServerSection.WindowsAuthentication.label"),
            "serverAuthentication", i18NResolver.getText("dbforge.testStep.DatabaseServerSection.ServerAuthentication.label")
            );

  }

  @Inject
  public void setEncryptionService(EncryptionService encryptionService) {
    this.encryptionService = encryptionService;
  }

  /**
   * Prepares a new task's form with the option maps, the constant holders and the default values.
   * The defaults are localDb as server type, Windows authentication and runAll as test mode, with
   * empty strings for every other field.
   */
  @Override
  public void populateContextForCreate(@NotNull final Map<String, Object> context) {
    super.populateContextForCreate(context);

    context.put("serverTypes", serverTypes);
    context.put("authenticationTypes", authenticationTypes);
    context.put("runTestModes", runTestModes);
    // Instances of the constant classes let the template read key names through getters, as
    // AuthenticationTypes offers for its static values.
    context.put("cons", new TestStepConstants());
    context.put("consRunTestModes", new RunTestModes());
    context.put("consServerTypes", new ServerTypes());
    context.put("consAuthenticationTypes", new AuthenticationTypes());
    context.put("transactionIsoLevelList", TransactionIsoLevelsList.all);

    context.put("TEST_STEP_PREFIX_packageId", "");
    context.put("TEST_STEP_PREFIX_overridePackageVersion", "");
    context.put("TEST_STEP_PREFIX_serverType", "localDb");
    context.put("TEST_STEP_PREFIX_server", "");
    context.put("TEST_STEP_PREFIX_database", "");
    context.put("TEST_STEP_PREFIX_authenticationType", AuthenticationTypes.windowsAuthentication);
    context.put("TEST_STEP_PREFIX_userName", "");
    context.put("TEST_STEP_PREFIX_password", "");
    context.put("TEST_STEP_PREFIX_runTestMode", "runAll");
    context.put("TEST_STEP_PREFIX_runTests", "");
    context.put("TEST_STEP_PREFIX_generateTestData", "");
    context.put("TEST_STEP_PREFIX_dgenFile", "");
    context.put("TEST_STEP_PREFIX_compareOptions", "");
    context.put("TEST_STEP_PREFIX_sqlCompareFilter", "");
    context.put("TEST_STEP_PREFIX_transactionIsoLvl", "");
    context.put("TEST_STEP_PREFIX_queryTimeout", "");

  }

  /**
   * Builds the same context as for create, but each field value comes from the saved task
   * configuration. A key missing from that configuration is put into the context as null.
   */
  @Override
  public void populateContextForEdit(@NotNull Map<String, Object> context, @NotNull TaskDefinition taskDefinition) {
    super.populateContextForEdit(context, taskDefinition);

    context.put("serverTypes", serverTypes);
    context.put("authenticationTypes", authenticationTypes);
    context.put("runTestModes", runTestModes);

    context.put("cons", new TestStepConstants());
    context.put("consRunTestModes", new RunTestModes());
    context.put("consServerTypes", new ServerTypes());
    context.put("consAuthenticationTypes", new AuthenticationTypes());
    context.put("transactionIsoLevelList", TransactionIsoLevelsList.all);

    Map<String, String> conf = taskDefinition.getConfiguration();
    context.put("TEST_STEP_PREFIX_packageId", conf.get("TEST_STEP_PREFIX_packageId"));
    context.put("TEST_STEP_PREFIX_overridePackageVersion", conf.get("TEST_STEP_PREFIX_overridePackageVersion"));
    context.put("TEST_STEP_PREFIX_serverType", conf.get("TEST_STEP_PREFIX_serverType"));
    context.put("TEST_STEP_PREFIX_server", conf.get("TEST_STEP_PREFIX_server"));
    context.put("TEST_STEP_PREFIX_database", conf.get("TEST_STEP_PREFIX_database"));
    context.put("TEST_STEP_PREFIX_authenticationType", conf.get("TEST_STEP_PREFIX_authenticationType"));
    context.put("TEST_STEP_PREFIX_userName", conf.get("TEST_STEP_PREFIX_userName"));
    // The password goes back into the form exactly as stored, that is, the value that
    // Secrets.encrypt produced when the task was saved.
    context.put("TEST_STEP_PREFIX_password", conf.get("TEST_STEP_PREFIX_password"));
    context.put("TEST_STEP_PREFIX_runTestMode", conf.get("TEST_STEP_PREFIX_runTestMode"));
    context.put("TEST_STEP_PREFIX_runTests", conf.get("TEST_STEP_PREFIX_runTests"));
    context.put("TEST_STEP_PREFIX_generateTestData", conf.get("TEST_STEP_PREFIX_generateTestData"));
    context.put("TEST_STEP_PREFIX_dgenFile", conf.get("TEST_STEP_PREFIX_dgenFile"));
    context.put("TEST_STEP_PREFIX_compareOptions", conf.get("TEST_STEP_PREFIX_compareOptions"));
    context.put("TEST_STEP_PREFIX_sqlCompareFilter", conf.get("TEST_STEP_PREFIX_sqlCompareFilter"));
    context.put("TEST_STEP_PREFIX_transactionIsoLvl", conf.get("TEST_STEP_PREFIX_transactionIsoLvl"));
    context.put("TEST_STEP_PREFIX_queryTimeout", conf.get("TEST_STEP_PREFIX_queryTimeout"));
  }

  /**
   * This overload is separate from the one-argument calculateRequirements below, which is where
   * the Test capability requirement is built.
   */
  @Override
  public Set<Requirement> calculateRequirements(@NotNull final TaskDefinition taskDefinition, @NotNull final Job job)
  {
      // Only the inherited requirements are returned; this overload adds none of its own.
      return super.calculateRequirements(taskDefinition, job);
  }

  /**
   * Converts the submitted form into the stored configuration. It starts from the superclass's map
   * and writes each of the sixteen TEST_STEP_PREFIX_ keys from the request parameters.
   */
  @Override
  @NotNull
  public Map<String, String> generateTaskConfigMap(
          @NotNull final ActionParametersMap params,
          @Nullable final TaskDefinition previousTaskDefinition) {

    final Map<String, String> config = super.generateTaskConfigMap(params, previousTaskDefinition);

    config.put("TEST_STEP_PREFIX_packageId", params.getString("TEST_STEP_PREFIX_packageId"));
    config.put("TEST_STEP_PREFIX_overridePackageVersion", params.getString("TEST_STEP_PREFIX_overridePackageVersion"));
    config.put("TEST_STEP_PREFIX_serverType", params.getString("TEST_STEP_PREFIX_serverType"));
    config.put("TEST_STEP_PREFIX_server", params.getString("TEST_STEP_PREFIX_server"));
    config.put("TEST_STEP_PREFIX_database", params.getString("TEST_STEP_PREFIX_database"));
    config.put("TEST_STEP_PREFIX_authenticationType", params.getString("TEST_STEP_PREFIX_authenticationType"));
    config.put("TEST_STEP_PREFIX_userName", params.getString("TEST_STEP_PREFIX_userName"));
    // Only the password goes through Secrets.encrypt, which is also given the encryption service
    // and the previous task definition, which may be null here.
    config.put("TEST_STEP_PREFIX_password", Secrets.encrypt(encryptionService, params, previousTaskDefinition, "TEST_STEP_PREFIX_password"));
    config.put("TEST_STEP_PREFIX_runTestMode", params.getString("TEST_STEP_PREFIX_runTestMode"));
    config.put("TEST_STEP_PREFIX_runTests", params.getString("TEST_STEP_PREFIX_runTests"));
    config.put("TEST_STEP_PREFIX_generateTestData", params.getString("TEST_STEP_PREFIX_generateTestData"));
    config.put("TEST_STEP_PREFIX_dgenFile", params.getString("TEST_STEP_PREFIX_dgenFile"));
    config.put("TEST_STEP_PREFIX_compareOptions", params.getString("TEST_STEP_PREFIX_compareOptions"));
    config.put("TEST_STEP_PREFIX_sqlCompareFilter", params.getString("TEST_STEP_PREFIX_sqlCompareFilter"));
    config.put("TEST_STEP_PREFIX_transactionIsoLvl", params.getString("TEST_STEP_PREFIX_transactionIsoLvl"));
    config.put("TEST_STEP_PREFIX_queryTimeout", params.getString("TEST_STEP_PREFIX_queryTimeout"));

    return config;
  }

  /**
   * Validates the form by flattening the request parameters and running the Test step's frontend
   * checks. Each ValidationError is copied into Bamboo's error collection under its own key, so it
   * is reported against that field.
   */
  @Override
  public void validate(@NotNull ActionParametersMap params, @NotNull ErrorCollection errorCollection) {
    super.validate(params, errorCollection);

    // Each request parameter arrives as an array, and only its first element is kept;
    // runTests=["a","b"] becomes runTests="a". Null-valued entries are filtered out first because
    // Collectors.toMap throws on null values.
    Map<String, String> newParams = params.getParameters().entrySet().stream()
            .filter(e -> e.getValue() != null)
            .collect(Collectors.toMap(e -> e.getKey(), e -> (String) ((Object[]) e.getValue())[0]));

    List<ValidationError> errors = StepManager.validateFrontendFields(
            StepIds.Test,
            newParams,
            null
            );

    errors.forEach(error -> errorCollection.addError(error.getKey(), error.getMessage()));
  }

  /**
   * Requires the agent capability that TestTaskCapability adds when the Test environment check
   * passes.
   */
  @NotNull
  public Set<Requirement> calculateRequirements(@NotNull TaskDefinition taskDefinition) {
    Set<Requirement> requirements = new HashSet<>();
    // The true flag makes ".*" a regular expression that accepts any value, so only the presence
    // of the capability key on the agent matters.
    requirements.add(new RequirementImpl(CapabilitiesConsts.TEST_TASK_CAPABILITY_KEY, true, ".*"));

    return requirements;
  }

}

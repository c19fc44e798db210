/*
 * Backs the sync task's configuration form: defaults on create, stored values on edit, submitted
 * parameters saved as task configuration, and StepManager's frontend checks for the Sync step on
 * validation. All fields use SYNC_STEP_PREFIX_ keys that must match across the populate methods
 * and generateTaskConfigMap, and only the password passes through Secrets.encrypt. The
 * one-argument calculateRequirements ties the task to the capability that SyncTaskCapability
 * grants only when its environment check passes. An agent whose check fails therefore cannot
 * satisfy this task's requirement.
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
import com.dralenia.dbforge.core.StepIds;
import com.dralenia.dbforge.core.StepManager;
import com.dralenia.dbforge.core.SyncStepConstants;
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

public class SyncTaskConfigurator extends AbstractTaskConfigurator implements TaskRequirementSupport {
    /**
     * Maps stored authentication values to localized labels from the sync step's target database
     * section. It is null until setI18nResolver runs.
     */
    Map<String, String> authenticationTypes;
    @ComponentImport
    private I18nResolver i18nResolver;

    @ComponentImport
    private EncryptionService encryptionService;

    @Inject
    public void setI18nResolver(I18nResolver i18n) {
        this.i18nResolver = i18n;
        // Built once at injection. ImmutableMap.of keeps windowsAuthentication first and throws if
        // either label is null.
        this.authenticationTypes = ImmutableMap.of(
            "windowsAuthentication",
            i18nResolver.getText("dbforge.syncStep.TargetDatabaseSection.WindowsAuthentication.label"),
            "serverAuthentication",
            i18nResolver.getText("dbforge.syncStep.TargetDatabaseSection.ServerAuthentication.label")
        );
    }

    @Inject
    public void setEncryptionService(EncryptionService encryptionService) {
        this.encryptionService = encryptionService;
    }

    @Override
    public void populateContextForCreate(@NotNull final Map<String, Object> context) {
        super.populateContextForCreate(context);
        context.put("authenticationTypes", authenticationTypes);
        context.put("cons", new SyncStepConstants());
        context.put("consAuthenticationTypes", new AuthenticationTypes());
        // The full isolation level list is offered in both create and edit mode.
        context.put("transactionIsoLevelList", TransactionIsoLevelsList.all);

        // Create-mode defaults use the same keys as populateContextForEdit. Every field starts as
        // an empty string except authenticationType, which starts as windowsAuthentication.
        context.put("SYNC_STEP_PREFIX_packageId", "");
        context.put("SYNC_STEP_PREFIX_overridePackageVersion", "");
        context.put("SYNC_STEP_PREFIX_server", "");
        context.put("SYNC_STEP_PREFIX_database", "");
        context.put("SYNC_STEP_PREFIX_authenticationType", "windowsAuthentication");
        context.put("SYNC_STEP_PREFIX_userName", "");
        context.put("SYNC_STEP_PREFIX_password", "");
        context.put("SYNC_STEP_PREFIX_compareOptions", "");
        context.put("SYNC_STEP_PREFIX_sqlCompareFilter", "");
        context.put("SYNC_STEP_PREFIX_transactionIsoLvl", "");
        context.put("SYNC_STEP_PREFIX_queryTimeout", "");
    }

    @Override
    public void populateContextForEdit(@NotNull final Map<String, Object> context, @NotNull final TaskDefinition taskDefinition) {
        super.populateContextForEdit(context, taskDefinition);
        context.put("authenticationTypes", authenticationTypes);
        context.put("cons", new SyncStepConstants());
        context.put("consAuthenticationTypes", new AuthenticationTypes());
        context.put("transactionIsoLevelList", TransactionIsoLevelsList.all);
        // Absent keys yield null, so a field never saved shows up as null in the context. Unlike
        // the execute form, no value here is turned into a boolean.
        final Map<String, String> conf = taskDefinition.getConfiguration();

        context.put("SYNC_STEP_PREFIX_packageId", conf.get("SYNC_STEP_PREFIX_packageId"));
        context.put("SYNC_STEP_PREFIX_overridePackageVersion", conf.get("SYNC_STEP_PREFIX_overridePackageVersion"));
        context.put("SYNC_STEP_PREFIX_server", conf.get("SYNC_STEP_PREFIX_server"));
        context.put("SYNC_STEP_PREFIX_database", conf.get("SYNC_STEP_PREFIX_database"));
        context.put("SYNC_STEP_PREFIX_authenticationType", conf.get("SYNC_STEP_PREFIX_authenticationType"));
        context.put("SYNC_STEP_PREFIX_userName", conf.get("SYNC_STEP_PREFIX_userName"));
        // Holds what generateTaskConfigMap stored under this key, which is the result of
        // Secrets.encrypt.
        context.put("SYNC_STEP_PREFIX_password", conf.get("SYNC_STEP_PREFIX_password"));
        context.put("SYNC_STEP_PREFIX_compareOptions", conf.get("SYNC_STEP_PREFIX_compareOptions"));
        context.put("SYNC_STEP_PREFIX_sqlCompareFilter", conf.get("SYNC_STEP_PREFIX_sqlCompareFilter"));
        context.put("SYNC_STEP_PREFIX_transactionIsoLvl", conf.get("SYNC_STEP_PREFIX_transactionIsoLvl"));
        context.put("SYNC_STEP_PREFIX_queryTimeout", conf.get("SYNC_STEP_PREFIX_queryTimeout"));
    }

    @Override
    public Set<Requirement> calculateRequirements(@NotNull final TaskDefinition taskDefinition, @NotNull final Job job) {
        // Returns the base class result unchanged; the capability requirement comes from the
        // one-argument overload below.
        return super.calculateRequirements(taskDefinition, job);
    }

    @NotNull
    @Override
    public Map<String, String> generateTaskConfigMap(@NotNull final ActionParametersMap params, @Nullable final TaskDefinition previousTaskDefinition) {
        // Adds one entry per form field, under the keys the populate methods read back. The
        // password is the only value not copied straight from the parameters.
        final Map<String, String> config = super.generateTaskConfigMap(params, previousTaskDefinition);
        config.put("SYNC_STEP_PREFIX_packageId", params.getString("SYNC_STEP_PREFIX_packageId"));
        config.put("SYNC_STEP_PREFIX_overridePackageVersion", params.getString("SYNC_STEP_PREFIX_overridePackageVersion"));
        config.put("SYNC_STEP_PREFIX_server", params.getString("SYNC_STEP_PREFIX_server"));
        config.put("SYNC_STEP_PREFIX_database", params.getString("SYNC_STEP_PREFIX_database"));
        config.put("SYNC_STEP_PREFIX_authenticationType", params.getString("SYNC_STEP_PREFIX_authenticationType"));
        config.put("SYNC_STEP_PREFIX_userName", params.getString("SYNC_STEP_PREFIX_userName"));
        // previousTaskDefinition may be null, as when the task is new, and is handed to
        // Secrets.encrypt along with the key to store.
        config.put("SYNC_STEP_PREFIX_password", Secrets.encrypt(encryptionService, params, previousTaskDefinition, "SYNC_STEP_PREFIX_password"));
        config.put("SYNC_STEP_PREFIX_compareOptions", params.getString("SYNC_STEP_PREFIX_compareOptions"));
        config.put("SYNC_STEP_PREFIX_sqlCompareFilter", params.getString("SYNC_STEP_PREFIX_sqlCompareFilter"));
        config.put("SYNC_STEP_PREFIX_transactionIsoLvl", params.getString("SYNC_STEP_PREFIX_transactionIsoLvl"));
        config.put("SYNC_STEP_PREFIX_queryTimeout", params.getString("SYNC_STEP_PREFIX_queryTimeout"));

        return config;
    }

    @Override
    public void validate(@NotNull final ActionParametersMap params, @NotNull final ErrorCollection errorCollection) {
        // Base validation runs first, so its errors and the step-specific ones end up in the same
        // collection.
        super.validate(params, errorCollection);

        // Each request parameter is an array. Entries with a null value are dropped, and the rest
        // are reduced to their first element cast to String, giving the flat field map passed to
        // StepManager.
        Map<String, String> newParams = params.getParameters().entrySet().stream()
            .filter(entry -> entry.getValue() != null)
            .collect(Collectors.toMap(Map.Entry::getKey, e -> (String) ((Object[]) e.getValue())[0]));

        // Each returned error is added under its own key, so it is attached to the matching form
        // field.
        List<ValidationError> errors = StepManager.validateFrontendFields(StepIds.Sync, newParams, null);
        errors.forEach(error -> errorCollection.addError(error.getKey(), error.getMessage()));
    }

    /**
     * Requires the agent capability that SyncTaskCapability adds when the sync environment check
     * passes.
     */
    @NotNull
    public Set<Requirement> calculateRequirements(@NotNull final TaskDefinition taskDefinition) {
        final Set<Requirement> requirements = new HashSet<Requirement>();
        // The second argument true makes ".*" a regular expression that matches any value, so only
        // the presence of the capability key on the agent decides a match.
        requirements.add(new RequirementImpl(CapabilitiesConsts.SYNC_TASK_CAPABILITY_KEY, true, ".*"));

        return requirements;
    }
}

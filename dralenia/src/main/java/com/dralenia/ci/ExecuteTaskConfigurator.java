/*
 * Backs the execute task's configuration form. It fills the form context with defaults on create
 * and with stored values on edit, turns submitted parameters into the saved task configuration,
 * and validates submissions with StepManager's frontend checks for the Execute step. Every field
 * uses an EXECUTE_STEP_PREFIX_ key, and these key names must match across the populate methods and
 * generateTaskConfigMap, or a saved value would not reappear on edit. Both injected setters must
 * have run before the form methods: one builds the label map and the other supplies the service
 * used for the two password fields.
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
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.message.I18nResolver;
import com.dralenia.dbforge.core.AuthenticationTypes;
import com.dralenia.dbforge.core.EncodingList;
import com.dralenia.dbforge.core.ExecuteStepConstants;
import com.dralenia.dbforge.core.StepIds;
import com.dralenia.dbforge.core.StepManager;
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

public class ExecuteTaskConfigurator extends AbstractTaskConfigurator implements TaskRequirementSupport {

    @ComponentImport
    private I18nResolver i18nResolver;

    @ComponentImport
    private EncryptionService encryptionService;
    /**
     * Maps each stored authentication type value to its localized display label. It stays null
     * until setI18nResolver runs, and both populate methods put it in the context as is.
     */
    Map<String, String> authenticationTypes;

    @Inject
    public void setI18nResolver(I18nResolver i18n) {
        this.i18nResolver = i18n;
        // The labels are resolved once, at injection, not per request. ImmutableMap.of keeps
        // insertion order, so windowsAuthentication comes first, and it throws if either label is
        // null.
        this.authenticationTypes = ImmutableMap.of(
            "windowsAuthentication",
            i18nResolver.getText("dbforge.buildStep.DatabaseServerSection.WindowsAuthentication.label"),
            "serverAuthentication",
            i18nResolver.getText("dbforge.buildStep.DatabaseServerSection.ServerAuthentication.label")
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
        context.put("cons", new ExecuteStepConstants());
        context.put("consAuthenticationTypes", new AuthenticationTypes());
        context.put("encodingList", EncodingList.getEncodingListItems());
        // Create-mode defaults use the same key set that populateContextForEdit supplies. Text
        // fields start empty, and authentication starts as windowsAuthentication, one of the two
        // keys in authenticationTypes.
        context.put("EXECUTE_STEP_PREFIX_server", "");
        context.put("EXECUTE_STEP_PREFIX_database", "");
        context.put("EXECUTE_STEP_PREFIX_authenticationType", "windowsAuthentication");
        context.put("EXECUTE_STEP_PREFIX_userName", "");
        context.put("EXECUTE_STEP_PREFIX_password", "");
        context.put("EXECUTE_STEP_PREFIX_filesToExecute", "");
        context.put("EXECUTE_STEP_PREFIX_fileEncoding", "");
        context.put("EXECUTE_STEP_PREFIX_zipPassword", "");
        // This is a Boolean rather than a string, matching the type populateContextForEdit puts
        // under the same key.
        context.put("EXECUTE_STEP_PREFIX_ignoreError", false);
    }

    @Override
    public void populateContextForEdit(@NotNull final Map<String, Object> context, @NotNull final TaskDefinition taskDefinition) {
        super.populateContextForEdit(context, taskDefinition);
        context.put("authenticationTypes", authenticationTypes);
        context.put("cons", new ExecuteStepConstants());
        context.put("consAuthenticationTypes", new AuthenticationTypes());
        context.put("encodingList", EncodingList.getEncodingListItems());
        // A key missing from the stored configuration comes back from get as null and goes into
        // the context as null.
        final Map<String, String> conf = taskDefinition.getConfiguration();
        context.put("EXECUTE_STEP_PREFIX_server", conf.get("EXECUTE_STEP_PREFIX_server"));
        context.put("EXECUTE_STEP_PREFIX_database", conf.get("EXECUTE_STEP_PREFIX_database"));
        context.put("EXECUTE_STEP_PREFIX_authenticationType", conf.get("EXECUTE_STEP_PREFIX_authenticationType"));
        context.put("EXECUTE_STEP_PREFIX_userName", conf.get("EXECUTE_STEP_PREFIX_userName"));
        // These hold whatever generateTaskConfigMap stored under these keys, which is the result
        // of Secrets.encrypt.
        context.put("EXECUTE_STEP_PREFIX_password", conf.get("EXECUTE_STEP_PREFIX_password"));
        context.put("EXECUTE_STEP_PREFIX_filesToExecute", conf.get("EXECUTE_STEP_PREFIX_filesToExecute"));
        context.put("EXECUTE_STEP_PREFIX_fileEncoding", conf.get("EXECUTE_STEP_PREFIX_fileEncoding"));
        context.put("EXECUTE_STEP_PREFIX_zipPassword", conf.get("EXECUTE_STEP_PREFIX_zipPassword"));
        // Only the exact stored string "true" gives true. An absent key (null) or any other text,
        // such as "on", reads as false.
        context.put("EXECUTE_STEP_PREFIX_ignoreError", "true".equals(conf.get("EXECUTE_STEP_PREFIX_ignoreError")));
    }

    @Override
    public Set<Requirement> calculateRequirements(@NotNull final TaskDefinition taskDefinition, @NotNull final Job job) {
        // Adds nothing of its own and returns whatever AbstractTaskConfigurator computes.
        return super.calculateRequirements(taskDefinition, job);
    }

    @NotNull
    @Override
    public Map<String, String> generateTaskConfigMap(@NotNull final ActionParametersMap params, @Nullable final TaskDefinition previousTaskDefinition) {
        // Starts from the base class's map and adds one entry per form field, each under the same
        // key the populate methods read back.
        final Map<String, String> config = super.generateTaskConfigMap(params, previousTaskDefinition);
        config.put("EXECUTE_STEP_PREFIX_server", params.getString("EXECUTE_STEP_PREFIX_server"));
        config.put("EXECUTE_STEP_PREFIX_database", params.getString("EXECUTE_STEP_PREFIX_database"));
        config.put("EXECUTE_STEP_PREFIX_authenticationType", params.getString("EXECUTE_STEP_PREFIX_authenticationType"));
        config.put("EXECUTE_STEP_PREFIX_userName", params.getString("EXECUTE_STEP_PREFIX_userName"));
        // Both secrets go through Secrets.encrypt along with the previous task definition, which
        // may be null when the task is new.
        config.put("EXECUTE_STEP_PREFIX_password", Secrets.encrypt(encryptionService, params, previousTaskDefinition, "EXECUTE_STEP_PREFIX_password"));
        config.put("EXECUTE_STEP_PREFIX_filesToExecute", params.getString("EXECUTE_STEP_PREFIX_filesToExecute"));
        config.put("EXECUTE_STEP_PREFIX_fileEncoding", params.getString("EXECUTE_STEP_PREFIX_fileEncoding"));
        config.put("EXECUTE_STEP_PREFIX_zipPassword", Secrets.encrypt(encryptionService, params, previousTaskDefinition, "EXECUTE_STEP_PREFIX_zipPassword"));
        // Stored as the raw submitted string; populateContextForEdit turns it back into a boolean
        // only when it equals "true".
        config.put("EXECUTE_STEP_PREFIX_ignoreError", params.getString("EXECUTE_STEP_PREFIX_ignoreError"));

        return config;
    }

    @Override
    public void validate(@NotNull final ActionParametersMap params, @NotNull final ErrorCollection errorCollection) {
        super.validate(params, errorCollection);

        // Each request parameter arrives as an array; only its first value is validated
        Map<String, String> newParams = params.getParameters().entrySet().stream()
            .filter(entry -> entry.getValue() != null)
            .collect(Collectors.toMap(Map.Entry::getKey, e -> (String) ((Object[]) e.getValue())[0]));

        // Each returned error is added under its own key, so it is attached to the matching form
        // field after any errors from the base validation.
        List<ValidationError> errors = StepManager.validateFrontendFields(StepIds.Execute, newParams, null);
        errors.forEach(error -> errorCollection.addError(error.getKey(), error.getMessage()));
    }

    /**
     * This overload returns a new empty set, so the execute task asks agents for no capability,
     * unlike the sync configurator, which requires its capability.
     */
    @NotNull
    public Set<Requirement> calculateRequirements(@NotNull final TaskDefinition taskDefinition) {
        final Set<Requirement> requirements = new HashSet<Requirement>();

        return requirements;
    }
}

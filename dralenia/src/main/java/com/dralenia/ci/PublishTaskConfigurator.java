/*
 * Builds the publish task's form context for the create and edit pages, turns submitted form
 * values into the stored task configuration, and checks those values through StepManager. The
 * create page starts from empty strings, and the edit page reads the same PUBLISH_STEP_PREFIX_
 * keys back from the saved configuration. Only the feed API key is passed through Secrets.encrypt
 * when saved. A one-argument calculateRequirements adds an agent requirement on the publish
 * capability key.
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
import com.dralenia.dbforge.core.CapabilitiesConsts;
import com.dralenia.dbforge.core.PublishStepConstants;
import com.dralenia.dbforge.core.StepIds;
import com.dralenia.dbforge.core.StepManager;
import com.dralenia.dbforge.core.ValidationError;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Bamboo configurator for the publish step, with fields stored under PUBLISH_STEP_PREFIX_ keys.
 */
public class PublishTaskConfigurator extends AbstractTaskConfigurator implements TaskRequirementSupport {
    @ComponentImport
    private I18nResolver i18nResolver;

    @ComponentImport
    private EncryptionService encryptionService;

    @Inject
    public void setI18nResolver(final I18nResolver i18n) {
        this.i18nResolver = i18n;
    }

    /**
     * The service stored here is the one handed to Secrets.encrypt for the API key in
     * generateTaskConfigMap.
     */
    @Inject
    public void setEncryptionService(EncryptionService encryptionService) {
        this.encryptionService = encryptionService;
    }

    @Override
    public void populateContextForCreate(@NotNull final Map<String, Object> context) {
        super.populateContextForCreate(context);
        // Both pages put the step constants under "cons", so the template can read them on either
        // page.
        context.put("cons", new PublishStepConstants());

        // A new task starts with every field empty.
        context.put("PUBLISH_STEP_PREFIX_packageId", "");
        context.put("PUBLISH_STEP_PREFIX_overridePackageVersion", "");
        context.put("PUBLISH_STEP_PREFIX_nugetFeedUrl", "");
        context.put("PUBLISH_STEP_PREFIX_nugetFeedApiKey", "");
    }

    @Override
    public void populateContextForEdit(@NotNull final Map<String, Object> context, @NotNull final TaskDefinition taskDefinition) {
        super.populateContextForEdit(context, taskDefinition);
        context.put("cons", new PublishStepConstants());
        // Keys missing from the stored configuration become null in the context.
        final Map<String, String> conf = taskDefinition.getConfiguration();
        context.put("PUBLISH_STEP_PREFIX_packageId", conf.get("PUBLISH_STEP_PREFIX_packageId"));
        context.put("PUBLISH_STEP_PREFIX_overridePackageVersion", conf.get("PUBLISH_STEP_PREFIX_overridePackageVersion"));
        context.put("PUBLISH_STEP_PREFIX_nugetFeedUrl", conf.get("PUBLISH_STEP_PREFIX_nugetFeedUrl"));
        // The API key is put back exactly as stored, that is, the value Secrets.encrypt returned
        // on save; nothing here decrypts it.
        context.put("PUBLISH_STEP_PREFIX_nugetFeedApiKey", conf.get("PUBLISH_STEP_PREFIX_nugetFeedApiKey"));
    }

    @Override
    public Set<Requirement> calculateRequirements(@NotNull final TaskDefinition taskDefinition, @NotNull final Job job) {
        // This only delegates; the publish agent requirement comes from the one-argument overload
        // at the end of the class.
        return super.calculateRequirements(taskDefinition, job);
    }

    @NotNull
    @Override
    public Map<String, String> generateTaskConfigMap(@NotNull final ActionParametersMap params, @Nullable final TaskDefinition previousTaskDefinition) {
        // The keys written here must match those read in populateContextForEdit. Values are stored
        // as the raw request strings.
        final Map<String, String> config = super.generateTaskConfigMap(params, previousTaskDefinition);
        config.put("PUBLISH_STEP_PREFIX_packageId", params.getString("PUBLISH_STEP_PREFIX_packageId"));
        config.put("PUBLISH_STEP_PREFIX_overridePackageVersion", params.getString("PUBLISH_STEP_PREFIX_overridePackageVersion"));
        config.put("PUBLISH_STEP_PREFIX_nugetFeedUrl", params.getString("PUBLISH_STEP_PREFIX_nugetFeedUrl"));
        // Unlike the plain fields above, the key goes through Secrets.encrypt along with the
        // previous task definition, which is null for a new task, and the key name.
        config.put("PUBLISH_STEP_PREFIX_nugetFeedApiKey", Secrets.encrypt(encryptionService, params, previousTaskDefinition, "PUBLISH_STEP_PREFIX_nugetFeedApiKey"));

        return config;
    }

    @Override
    public void validate(@NotNull final ActionParametersMap params, @NotNull final ErrorCollection errorCollection) {
        super.validate(params, errorCollection);

        // Only the first value of each array parameter is kept. Null values are dropped, and every
        // other value must be a non-empty array.
        Map<String, String> newParams = params.getParameters().entrySet().stream()
            .filter(entry -> entry.getValue() != null)
            .collect(Collectors.toMap(Map.Entry::getKey, e -> (String) ((Object[]) e.getValue())[0]));

        // Errors are filed under the key the validator returns. No errors means the task saves.
        List<ValidationError> errors = StepManager.validateFrontendFields(StepIds.Publish, newParams, null);
        // The publish step id selects which field rules StepManager applies, and the third
        // argument is passed as null.
        errors.forEach(error -> errorCollection.addError(error.getKey(), error.getMessage()));
    }

    /**
     * Requires the agent capability that PublishTaskCapability adds when the publish environment
     * check passes.
     */
    @NotNull
    public Set<Requirement> calculateRequirements(@NotNull final TaskDefinition taskDefinition) {
        final Set<Requirement> requirements = new HashSet<Requirement>();
        // The boolean makes the match value a regular expression, and ".*" accepts any value, so
        // only the key's presence matters. An agent whose environment check failed has the key
        // removed and does not meet this requirement.
        requirements.add(new RequirementImpl(CapabilitiesConsts.PUBLISH_TASK_CAPABILITY_KEY, true, ".*"));

        // A new set is built on every call, so callers get their own copy.
        return requirements;
    }
}

/*
 * Backs the Bamboo form for the Build task. populateContextForCreate puts option maps, constant
 * holders and default values for fifteen BUILD_STEP_PREFIX_ fields into the template context, and
 * populateContextForEdit puts the same fifteen keys there from the saved configuration. validate
 * passes the first value of each submitted parameter to StepManager.validateFrontendFields and
 * turns its errors into field errors. generateTaskConfigMap stores the same fields, with the
 * password passed through Secrets.encrypt. The option label maps are built in setI18nResolver, so
 * they stay null until that setter has run.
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
import com.dralenia.dbforge.core.BuildStepConstants;
import com.dralenia.dbforge.core.CapabilitiesConsts;
import com.dralenia.dbforge.core.ServerTypes;
import com.dralenia.dbforge.core.SourceFolderModes;
import com.dralenia.dbforge.core.StepIds;
import com.dralenia.dbforge.core.StepManager;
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

/**
 * The configurator has several responsibilities:
 * <ul>
 * <li> Taking data from the UI on the job configuration form, validating it, and creating suitable configuration of the build plan</li>
 * <li> Providing data back to the UI for display when editing the job configuration</li>
 * </ul>
 */
public class BuildTaskConfigurator extends AbstractTaskConfigurator implements TaskRequirementSupport {
    /**
     * Used only inside setI18nResolver to look up the labels for the option maps.
     */
    @ComponentImport
    private I18nResolver i18nResolver;

    @ComponentImport
    private EncryptionService encryptionService;

    /**
     * Each map goes from an option value, as saved in the configuration, to its localized label,
     * e.g. localDb, the default server type on create.
     */
    Map<String, String> sourceFolderModes;
    Map<String, String> serverTypes;
    Map<String, String> authenticationTypes;

    @Inject
    public void setI18nResolver(I18nResolver i18n) {
        this.i18nResolver = i18n;

        // ImmutableMap keeps the shared maps from being changed by a template, since the same
        // instances go into every create and edit context.
        sourceFolderModes = ImmutableMap.of(
                "vcsroot", i18nResolver.getText("dbforge.buildStep.SourceControlSection.sourceFolderVcs.label"),
                "subfolder", i18nResolver.getText("dbforge.buildStep.SourceControlSection.sourceFolderSubfolder.label")
        );

        serverTypes = ImmutableMap.of(
                "localDb", i18nResolver.getText("dbforge.buildStep.DatabaseServerSection.LocalDb.label"),
                "server", i18nResolver.getText("dbforge.buildStep.DatabaseServerSection.SqlServer.label")
        );

        authenticationTypes = ImmutableMap.of(
                "windowsAuthentication", i18nResolver.getText("dbforge.buildStep.DatabaseServerSection.WindowsAuthentication.label"),
                "serverAuthentication", i18nResolver.getText("dbforge.buildStep.DatabaseServerSection.ServerAuthentication.label")
        );
    }

    @Inject
    public void setEncryptionService(EncryptionService encryptionService) {
        this.encryptionService = encryptionService;
    }

    @Override
    public void populateContextForCreate(@NotNull Map<String, Object> context) {
        super.populateContextForCreate(context);

        context.put("sourceFolderModes", sourceFolderModes);
        context.put("serverTypes", serverTypes);
        context.put("authenticationTypes", authenticationTypes);
        // Fresh constant-holder instances are made on each call and exposed to the template under
        // these names.
        context.put("cons", new BuildStepConstants());
        context.put("consSourceFolderModes", new SourceFolderModes());
        context.put("consServerTypes", new ServerTypes());
        context.put("consAuthenticationTypes", new AuthenticationTypes());
        context.put("transactionIsoLevelList", TransactionIsoLevelsList.all);

        // Defaults for a new task: VCS root as the source folder, LocalDB as the server, and
        // Windows authentication; the other fields are empty text rather than absent.
        context.put("BUILD_STEP_PREFIX_sourceFolderMode", "vcsroot");
        context.put("BUILD_STEP_PREFIX_subfolder", "");
        context.put("BUILD_STEP_PREFIX_packageId", "");
        context.put("BUILD_STEP_PREFIX_overridePackageVersion", "");
        context.put("BUILD_STEP_PREFIX_serverType", "localDb");
        context.put("BUILD_STEP_PREFIX_server", "");
        context.put("BUILD_STEP_PREFIX_database", "");
        context.put("BUILD_STEP_PREFIX_authenticationType", "windowsAuthentication");
        context.put("BUILD_STEP_PREFIX_userName", "");
        context.put("BUILD_STEP_PREFIX_password", "");
        context.put("BUILD_STEP_PREFIX_compareOptions", "");
        context.put("BUILD_STEP_PREFIX_sqlCompareFilter", "");
        context.put("BUILD_STEP_PREFIX_outputFolder", "");
        context.put("BUILD_STEP_PREFIX_transactionIsoLvl", "");
        context.put("BUILD_STEP_PREFIX_queryTimeout", "");
    }

    @Override
    public void populateContextForEdit(@NotNull Map<String, Object> context, @NotNull TaskDefinition taskDefinition) {
        super.populateContextForEdit(context, taskDefinition);

        context.put("sourceFolderModes", sourceFolderModes);
        context.put("serverTypes", serverTypes);
        context.put("authenticationTypes", authenticationTypes);
        context.put("cons", new BuildStepConstants());
        context.put("consSourceFolderModes", new SourceFolderModes());
        context.put("consServerTypes", new ServerTypes());
        context.put("consAuthenticationTypes", new AuthenticationTypes());
        context.put("transactionIsoLevelList", TransactionIsoLevelsList.all);

        // Map.get gives null for any key that was never saved, so such a field is null in the edit
        // context rather than empty.
        final Map<String, String> conf = taskDefinition.getConfiguration();

        context.put("BUILD_STEP_PREFIX_sourceFolderMode", conf.get("BUILD_STEP_PREFIX_sourceFolderMode"));
        context.put("BUILD_STEP_PREFIX_subfolder", conf.get("BUILD_STEP_PREFIX_subfolder"));
        context.put("BUILD_STEP_PREFIX_packageId", conf.get("BUILD_STEP_PREFIX_packageId"));
        context.put("BUILD_STEP_PREFIX_overridePackageVersion", conf.get("BUILD_STEP_PREFIX_overridePackageVersion"));
        context.put("BUILD_STEP_PREFIX_serverType", conf.get("BUILD_STEP_PREFIX_serverType"));
        context.put("BUILD_STEP_PREFIX_server", conf.get("BUILD_STEP_PREFIX_server"));
        context.put("BUILD_STEP_PREFIX_database", conf.get("BUILD_STEP_PREFIX_database"));
        context.put("BUILD_STEP_PREFIX_authenticationType", conf.get("BUILD_STEP_PREFIX_authenticationType"));
        context.put("BUILD_STEP_PREFIX_userName", conf.get("BUILD_STEP_PREFIX_userName"));
        // This is the value generateTaskConfigMap stored, which came from Secrets.encrypt and not
        // from the submitted text.
        context.put("BUILD_STEP_PREFIX_password", conf.get("BUILD_STEP_PREFIX_password"));
        context.put("BUILD_STEP_PREFIX_compareOptions", conf.get("BUILD_STEP_PREFIX_compareOptions"));
        context.put("BUILD_STEP_PREFIX_sqlCompareFilter", conf.get("BUILD_STEP_PREFIX_sqlCompareFilter"));
        context.put("BUILD_STEP_PREFIX_outputFolder", conf.get("BUILD_STEP_PREFIX_outputFolder"));
        context.put("BUILD_STEP_PREFIX_transactionIsoLvl", conf.get("BUILD_STEP_PREFIX_transactionIsoLvl"));
        context.put("BUILD_STEP_PREFIX_queryTimeout", conf.get("BUILD_STEP_PREFIX_queryTimeout"));
    }

    @Override
    public Set<Requirement> calculateRequirements(final @NotNull TaskDefinition taskDefinition, final @NotNull Job job) {
        // Only delegates to the superclass; the one-argument overload below is the one that adds
        // the capability requirement.
        return super.calculateRequirements(taskDefinition, job);
    }

    /**
     * Requires the agent capability that BuildTaskCapability adds when the Build environment check
     * passes.
     */
    @NotNull
    public Set<Requirement> calculateRequirements(final @NotNull TaskDefinition taskDefinition) {
        final Set<Requirement> requirements = new HashSet<>();
        // With the true flag the match is a regular expression, and .* accepts any value, so only
        // the presence of the key on the agent matters.
        requirements.add(new RequirementImpl(CapabilitiesConsts.BUILD_TASK_CAPABILITY_KEY, true, ".*"));
        return requirements;
    }

    @Override
    @NotNull
    public Map<String, String> generateTaskConfigMap(@NotNull final ActionParametersMap params, @Nullable final TaskDefinition previousTaskDefinition) {

        // The superclass map comes first, and the fields below are written over it.
        final Map<String, String> config = super.generateTaskConfigMap(params, previousTaskDefinition);

        // Every field but the password, which is stored encrypted, is copied as submitted.
        // Checking happens in validate, not here.
        config.put("BUILD_STEP_PREFIX_sourceFolderMode", params.getString("BUILD_STEP_PREFIX_sourceFolderMode"));
        config.put("BUILD_STEP_PREFIX_subfolder", params.getString("BUILD_STEP_PREFIX_subfolder"));
        config.put("BUILD_STEP_PREFIX_packageId", params.getString("BUILD_STEP_PREFIX_packageId"));
        config.put("BUILD_STEP_PREFIX_overridePackageVersion", params.getString("BUILD_STEP_PREFIX_overridePackageVersion"));
        config.put("BUILD_STEP_PREFIX_serverType", params.getString("BUILD_STEP_PREFIX_serverType"));
        config.put("BUILD_STEP_PREFIX_server", params.getString("BUILD_STEP_PREFIX_server"));
        config.put("BUILD_STEP_PREFIX_database", params.getString("BUILD_STEP_PREFIX_database"));
        config.put("BUILD_STEP_PREFIX_authenticationType", params.getString("BUILD_STEP_PREFIX_authenticationType"));
        config.put("BUILD_STEP_PREFIX_userName", params.getString("BUILD_STEP_PREFIX_userName"));
        // Secrets.encrypt receives the previous task definition as well as the submitted
        // parameters, and whatever it returns is what is stored and shown again on edit.
        config.put("BUILD_STEP_PREFIX_password", Secrets.encrypt(encryptionService, params, previousTaskDefinition, "BUILD_STEP_PREFIX_password"));
        config.put("BUILD_STEP_PREFIX_compareOptions", params.getString("BUILD_STEP_PREFIX_compareOptions"));
        config.put("BUILD_STEP_PREFIX_sqlCompareFilter", params.getString("BUILD_STEP_PREFIX_sqlCompareFilter"));
        config.put("BUILD_STEP_PREFIX_outputFolder", params.getString("BUILD_STEP_PREFIX_outputFolder"));
        config.put("BUILD_STEP_PREFIX_transactionIsoLvl", params.getString("BUILD_STEP_PREFIX_transactionIsoLvl"));
        config.put("BUILD_STEP_PREFIX_queryTimeout", params.getString("BUILD_STEP_PREFIX_queryTimeout"));

        return config;
    }

    @Override
    public void validate(@NotNull final ActionParametersMap params, @NotNull final ErrorCollection errorCollection) {
        // The superclass checks run first; the step's own errors are then added to the same
        // collection.
        super.validate(params, errorCollection);

        // Each form parameter arrives as an array; only its first value is validated
        final Map<String, String> newParams = params
                .getParameters()
                .entrySet()
                .stream()
                .filter(entry -> entry.getValue() != null)
                .collect(Collectors.toMap(Map.Entry::getKey, e -> (String) ((Object[]) e.getValue())[0]));

        final List<ValidationError> errors = StepManager.validateFrontendFields(StepIds.Build, newParams, null);
        // Each error is attached to the field named by its key; an empty list leaves the
        // collection as the superclass left it.
        errors.forEach(error -> errorCollection.addError(error.getKey(), error.getMessage()));
    }
}

package com.dralenia.ci;

import com.atlassian.bamboo.collections.ActionParametersMap;
import com.atlassian.bamboo.security.EncryptionService;
import com.atlassian.bamboo.task.TaskDefinition;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;

import java.util.Map;
import java.util.Set;

/**
 * The task fields that hold a password or an API key. Their values are stored encrypted: the
 * configurators encrypt them on save, so the edit form shows only the encrypted value, and the
 * task decrypts them before its step runs.
 */
final class Secrets {
    private static final Set<String> keys = ImmutableSet.of(
            "BUILD_STEP_PREFIX_password",
            "EXECUTE_STEP_PREFIX_password",
            "EXECUTE_STEP_PREFIX_zipPassword",
            "TEST_STEP_PREFIX_password",
            "SYNC_STEP_PREFIX_password",
            "PUBLISH_STEP_PREFIX_nugetFeedApiKey");

    private Secrets() {
    }

    /**
     * The submitted value of the field, encrypted. An empty value stays empty, and the stored value
     * that an unchanged edit form posts back is kept as it is.
     */
    static String encrypt(EncryptionService encryptionService, ActionParametersMap params, TaskDefinition previousTaskDefinition, String key) {
        final String value = params.getString(key);
        if (Strings.isNullOrEmpty(value)
                || previousTaskDefinition != null && value.equals(previousTaskDefinition.getConfiguration().get(key))) {
            return value;
        }
        return encryptionService.encrypt(value);
    }

    /**
     * Decrypts the stored secrets among the task's parameters in place.
     */
    static void decrypt(EncryptionService encryptionService, Map<String, String> taskParams) {
        for (String key : keys) {
            final String value = taskParams.get(key);
            if (!Strings.isNullOrEmpty(value)) {
                taskParams.put(key, encryptionService.decrypt(value));
            }
        }
    }
}

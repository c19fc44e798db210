/*
 * Plays Bamboo's part for this project's Bamboo plug-in, and no more: reads atlassian-plugin.xml,
 * validates and saves a task's form, renders its edit form, runs the capability helpers, checks the
 * task's requirements against them, then runs the task in a build of its own.
 * Usage: BambooRunner TASK_KEY FORM_VALUES.properties WORKING_DIRECTORY BUILD_NUMBER
 */
package stubs;

import com.atlassian.bamboo.build.BuildDefinition;
import com.atlassian.bamboo.build.artifact.ArtifactManager;
import com.atlassian.bamboo.build.logger.BuildLogger;
import com.atlassian.bamboo.collections.ActionParametersMap;
import com.atlassian.bamboo.plan.PlanResultKey;
import com.atlassian.bamboo.plan.artifact.ArtifactPublishingResult;
import com.atlassian.bamboo.security.EncryptionService;
import com.atlassian.bamboo.task.AbstractTaskConfigurator;
import com.atlassian.bamboo.task.TaskContext;
import com.atlassian.bamboo.task.TaskDefinition;
import com.atlassian.bamboo.task.TaskRequirementSupport;
import com.atlassian.bamboo.task.TaskResult;
import com.atlassian.bamboo.task.TaskState;
import com.atlassian.bamboo.task.TaskType;
import com.atlassian.bamboo.utils.error.ErrorCollection;
import com.atlassian.bamboo.v2.build.BuildContext;
import com.atlassian.bamboo.v2.build.agent.capability.CapabilityDefaultsHelper;
import com.atlassian.bamboo.v2.build.agent.capability.CapabilitySet;
import com.atlassian.bamboo.v2.build.agent.capability.Requirement;
import com.atlassian.sal.api.message.I18nResolver;

import freemarker.cache.ClassTemplateLoader;
import freemarker.cache.MultiTemplateLoader;
import freemarker.cache.TemplateLoader;
import freemarker.template.Configuration;
import freemarker.template.DefaultObjectWrapperBuilder;
import freemarker.template.TemplateMethodModelEx;
import freemarker.template.SimpleScalar;

import org.w3c.dom.Element;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public class BambooRunner {

    public static void main(String[] args) throws Exception {
        if (args.length != 4) {
            System.err.println("Usage: bamboo-run TASK_KEY FORM_VALUES.properties WORKING_DIRECTORY BUILD_NUMBER");
            System.exit(2);
        }
        System.exit(run(args[0], PluginFiles.readProperties(Paths.get(args[1])), new File(args[2]).getAbsoluteFile(),
                Integer.parseInt(args[3]), System.out));
    }

    public static int run(String taskKey, Map<String, String> formValues, File workingDirectory, int buildNumber,
                          PrintStream out) throws Exception {
        ClassLoader loader = BambooRunner.class.getClassLoader();
        Element plugin = PluginFiles.readXml(loader.getResource("atlassian-plugin.xml")).getDocumentElement();
        Element taskType = PluginFiles.elements(plugin, "taskType").stream()
                .filter(element -> element.getAttribute("key").equals(taskKey)).findFirst().orElse(null);
        if (taskType == null) {
            out.println("The plug-in has no task type " + taskKey);
            return 1;
        }
        I18nResolver i18n = i18nResolver(loader, plugin);
        EncryptionService encryptionService = new InstanceEncryptionService();

        // The task's form: create, validate, save, edit.
        AbstractTaskConfigurator configurator = (AbstractTaskConfigurator) newInstance(loader,
                PluginFiles.elements(taskType, "configuration").get(0).getAttribute("class"));
        PluginFiles.inject(configurator, i18n, encryptionService);
        configurator.populateContextForCreate(new HashMap<>());
        Map<String, Object> posted = new LinkedHashMap<>();
        formValues.forEach((key, value) -> posted.put(key, new String[]{value}));
        ActionParametersMap form = new ActionParametersMap(posted);
        ErrorCollection errors = new ErrorCollection();
        configurator.validate(form, errors);
        if (errors.hasAnyErrors()) {
            errors.getErrors().forEach((field, message) -> out.println("Error in " + field + ": " + message));
            return 1;
        }
        Map<String, String> configuration = configurator.generateTaskConfigMap(form, null);
        out.println("Saved task configuration:");
        new TreeMap<>(configuration).forEach((key, value) -> out.println("  " + key + " = " + value));
        String fullKey = plugin.getAttribute("key") + ":" + taskKey;
        TaskDefinition taskDefinition = new TaskDefinition(fullKey, configuration, true);
        Map<String, Object> editContext = new HashMap<>();
        configurator.populateContextForEdit(editContext, taskDefinition);
        out.println("Edit form:");
        out.println(renderEditForm(loader, taskType, editContext, i18n));

        // The agent's capabilities.
        CapabilitySet capabilities = new CapabilitySet();
        for (Element helper : PluginFiles.elements(plugin, "capabilityDefaultsHelper")) {
            ((CapabilityDefaultsHelper) newInstance(loader, helper.getAttribute("class"))).addDefaultCapabilities(capabilities);
        }
        out.println("Agent capabilities: " + capabilities);
        // Bamboo gives the job only to an agent that meets every requirement of its tasks.
        if (configurator instanceof TaskRequirementSupport) {
            for (Requirement requirement : ((TaskRequirementSupport) configurator).calculateRequirements(taskDefinition)) {
                // Ends the run at once, where Bamboo would keep the job queued until an agent with
                // the needed capabilities appears.
                if (!requirement.isMetBy(capabilities)) {
                    out.println("No agent meets the requirement " + requirement);
                    return 1;
                }
            }
        }

        // The build.
        TaskType task = (TaskType) newInstance(loader, taskType.getAttribute("class"));
        Path artifacts = workingDirectory.getAbsoluteFile().toPath().resolveSibling("artifacts");
        ArtifactManager artifactManager = (buildLogger, planResultKey, sourceDirectory, artifact, config, agentId) -> {
            try {
                Files.createDirectories(artifacts);
                // Takes the copy pattern as one literal relative path and copies that single file,
                // where Bamboo reads it as an Ant-style pattern that may match many files.
                Path copy = artifacts.resolve(artifact.getCopyPattern());
                Files.copy(sourceDirectory.toPath().resolve(artifact.getCopyPattern()), copy, StandardCopyOption.REPLACE_EXISTING);
                buildLogger.addBuildLogEntry("Published artifact " + artifact.getName() + " to " + copy);
                return new ArtifactPublishingResult(true);
            } catch (java.io.IOException ex) {
                buildLogger.addErrorLogEntry("Publishing artifact " + artifact.getName() + " failed: " + ex.getMessage());
                return new ArtifactPublishingResult(false);
            }
        };
        PluginFiles.inject(task, artifactManager, encryptionService);
        BuildLogger buildLogger = new BuildLogger();
        BuildContext buildContext = new BuildContext(new PlanResultKey(buildNumber),
                new BuildDefinition(Collections.singletonList(taskDefinition)));
        TaskResult result = task.execute(new TaskContext(buildContext, buildLogger, workingDirectory, configuration));
        out.println("Build log:");
        buildLogger.getLines().forEach(out::println);
        out.println("Task result: " + result.getTaskState());
        return result.getTaskState() == TaskState.SUCCESS ? 0 : 1;
    }

    private static Object newInstance(ClassLoader loader, String className) throws Exception {
        // Needs an accessible no-argument constructor, where Bamboo's plug-in system can also hand
        // components to a constructor.
        return loader.loadClass(className).getDeclaredConstructor().newInstance();
    }

    private static I18nResolver i18nResolver(ClassLoader loader, Element plugin) throws Exception {
        Element resource = PluginFiles.elements(plugin, "resource").stream()
                .filter(element -> element.getAttribute("type").equals("i18n")).findFirst().get();
        Properties texts = new Properties();
        try (InputStream stream = loader.getResourceAsStream(resource.getAttribute("location").replace('.', '/') + ".properties")) {
            texts.load(new InputStreamReader(stream, StandardCharsets.UTF_8));
        }
        return key -> texts.getProperty(key, key);
    }

    /** FreeMarker with Bamboo's square-bracket tags; the form macros "ww" come from the stand-in. */
    private static String renderEditForm(ClassLoader loader, Element taskType, Map<String, Object> context, I18nResolver i18n)
            throws Exception {
        String location = PluginFiles.elements(taskType, "resource").stream()
                .filter(element -> element.getAttribute("name").equals("edit")).findFirst().get().getAttribute("location");
        Configuration freemarker = new Configuration(Configuration.VERSION_2_3_34);
        freemarker.setTemplateLoader(new MultiTemplateLoader(new TemplateLoader[]{
                new ClassTemplateLoader(loader, "/"), new ClassTemplateLoader(BambooRunner.class, "/stubs")}));
        freemarker.setTagSyntax(Configuration.AUTO_DETECT_TAG_SYNTAX);
        DefaultObjectWrapperBuilder wrapper = new DefaultObjectWrapperBuilder(Configuration.VERSION_2_3_34);
        wrapper.setExposeFields(true);
        freemarker.setObjectWrapper(wrapper.build());
        freemarker.addAutoImport("ww", "bamboo-form-macros.ftl");
        freemarker.setSharedVariable("i18n", (TemplateMethodModelEx) args -> new SimpleScalar(i18n.getText(args.get(0).toString())));
        StringWriter form = new StringWriter();
        freemarker.getTemplate(location).process(context, form);
        return form.toString();
    }

    /** The instance's encryption of stored secrets: AES-GCM with a key made for this run. */
    static class InstanceEncryptionService implements EncryptionService {
        /**
         * Lives only in memory, so a value encrypted in another run cannot be decrypted here;
         * Bamboo keeps its instance key, so stored secrets stay readable after a restart.
         */
        private final SecretKey key;
        private final SecureRandom random = new SecureRandom();

        InstanceEncryptionService() {
            try {
                KeyGenerator generator = KeyGenerator.getInstance("AES");
                generator.init(256);
                key = generator.generateKey();
            } catch (GeneralSecurityException ex) {
                throw new IllegalStateException(ex);
            }
        }

        @Override
        public String encrypt(String plainText) {
            try {
                byte[] iv = new byte[12];
                random.nextBytes(iv);
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
                byte[] sealed = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
                byte[] message = Arrays.copyOf(iv, iv.length + sealed.length);
                System.arraycopy(sealed, 0, message, iv.length, sealed.length);
                return Base64.getEncoder().encodeToString(message);
            } catch (GeneralSecurityException ex) {
                throw new IllegalStateException(ex);
            }
        }

        @Override
        public String decrypt(String encryptedText) {
            try {
                byte[] message = Base64.getDecoder().decode(encryptedText);
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, message, 0, 12));
                return new String(cipher.doFinal(message, 12, message.length - 12), StandardCharsets.UTF_8);
            } catch (GeneralSecurityException | IllegalArgumentException ex) {
                throw new IllegalStateException("Not a value this instance encrypted", ex);
            }
        }
    }
}

/*
 * Part of the stubs runners that play the CI hosts: reads the files the hosts read from a plug-in
 * on the class path.
 */
package stubs;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.jar.JarFile;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

final class PluginFiles {
    private PluginFiles() {
    }

    static Document readXml(URL url) throws Exception {
        try (InputStream stream = url.openStream()) {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream);
        }
    }

    static List<Element> elements(Element parent, String tagName) {
        List<Element> found = new ArrayList<>();
        NodeList nodes = parent.getElementsByTagName(tagName);
        for (int i = 0; i < nodes.getLength(); i++) {
            found.add((Element) nodes.item(i));
        }
        return found;
    }

    /** The resources META-INF/NAME whose names match the pattern, in every class path entry. */
    static List<URL> findInMetaInf(ClassLoader loader, Pattern namePattern) throws IOException {
        List<URL> found = new ArrayList<>();
        for (URL folder : Collections.list(loader.getResources("META-INF"))) {
            URLConnection connection = folder.openConnection();
            if (connection instanceof JarURLConnection) {
                JarFile jar = ((JarURLConnection) connection).getJarFile();
                for (Enumeration<java.util.jar.JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
                    String name = entries.nextElement().getName();
                    if (name.startsWith("META-INF/") && namePattern.matcher(name.substring(9)).matches()) {
                        found.add(loader.getResource(name));
                    }
                }
            } else if ("file".equals(folder.getProtocol())) {
                try (Stream<Path> files = Files.list(Paths.get(folder.toURI()))) {
                    files.filter(file -> namePattern.matcher(file.getFileName().toString()).matches())
                            .sorted().forEach(file -> found.add(toUrl(file)));
                } catch (java.net.URISyntaxException ex) {
                    throw new IOException(ex);
                }
            }
        }
        return found;
    }

    private static URL toUrl(Path file) {
        try {
            return file.toUri().toURL();
        } catch (java.net.MalformedURLException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** A .properties file, in the order of its lines. */
    static Map<String, String> readProperties(Path file) throws IOException {
        Map<String, String> values = new LinkedHashMap<>();
        Properties properties = new Properties() {
            @Override
            public synchronized Object put(Object key, Object value) {
                values.put((String) key, (String) value);
                return super.put(key, value);
            }
        };
        try (InputStream stream = new FileInputStream(file.toFile())) {
            properties.load(new InputStreamReader(stream, StandardCharsets.UTF_8));
        }
        return values;
    }

    /** Calls each public one-argument method marked javax.inject.Inject whose type is offered. */
    static void inject(Object target, Object... components) throws Exception {
        for (java.lang.reflect.Method method : target.getClass().getMethods()) {
            boolean injectable = Stream.of(method.getAnnotations())
                    .anyMatch(annotation -> annotation.annotationType().getName().equals("javax.inject.Inject"));
            if (injectable && method.getParameterCount() == 1) {
                for (Object component : components) {
                    // A method whose type matches no offered component is never called, and one
                    // that two components match is called twice; Bamboo's Spring wiring fails on a
                    // missing or ambiguous @Inject dependency instead.
                    if (method.getParameterTypes()[0].isInstance(component)) {
                        method.invoke(target, component);
                    }
                }
            }
        }
    }
}

/*
 * Loads the library's text table once, when the class is first used, and then answers lookups by
 * key from memory. The file is decoded as UTF-8, so non-ASCII texts survive. A missing or
 * unreadable resource makes class initialization fail, so no lookup can run against a partial
 * table.
 */
package com.dralenia.dbforge.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The library's texts: display names and error messages, read from dbforge-ci-lib.properties.
 */
class Config {
  private static final String resourceName = "dbforge-ci-lib.properties";
  private static final Properties properties = load();

  private static Properties load() {
    Properties loaded = new Properties();
    try (InputStream stream = Config.class.getClassLoader().getResourceAsStream(resourceName)) {
      if (stream == null) {
        throw new IOException("Resource " + resourceName + " is missing");
      }
      loaded.load(new InputStreamReader(stream, StandardCharsets.UTF_8));
    } catch (IOException ex) {
      throw new UncheckedIOException(ex);
    }
    return loaded;
  }

  /**
   * Returns null for a key the file does not define.
   */
  static String getProperty(String key) {
    return properties.getProperty(key);
  }
}

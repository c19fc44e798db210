package com.dralenia.dbforge.core;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.regex.Pattern;

/**
 * Checks of single field values shared by the step validators.
 */
class ValidatorUtils {

  // Letters and digits, joined by single '.', '_' or '-' separators.
  private static final Pattern packageIdPattern = Pattern.compile("^[A-Za-z0-9]+([._-][A-Za-z0-9]+)*$");
  // The CI servers' variable references, ${bamboo.buildNumber} and %build.number%, replaced at
  // run time.
  private static final Pattern variableReferencePattern = Pattern.compile("\\$\\{[^}]+\\}|%[^%]+%");
  private static final Pattern semVer2Pattern = Pattern.compile(
      "^(0|[1-9]\\d*)\\.(0|[1-9]\\d*)\\.(0|[1-9]\\d*)"
          + "(?:-((?:0|[1-9]\\d*|\\d*[a-zA-Z-][0-9a-zA-Z-]*)(?:\\.(?:0|[1-9]\\d*|\\d*[a-zA-Z-][0-9a-zA-Z-]*))*))?"
          + "(?:\\+([0-9a-zA-Z-]+(?:\\.[0-9a-zA-Z-]+)*))?$");
  private static final Pattern naturalNumberOr0Pattern = Pattern.compile("^[0-9]+$");

  static boolean isEmpty(String value) {
    return value == null || value.trim().isEmpty();
  }

  static boolean isNotEmpty(String value) {
    return !isEmpty(value);
  }

  static boolean isValidPackageId(String value) {
    return value != null && value.length() <= Constants.packageIdMaxLength
        && packageIdPattern.matcher(value).matches();
  }

  static boolean isValidPackageIdTemplate(String value) {
    return value != null && isValidPackageId(variableReferencePattern.matcher(value).replaceAll("0"));
  }

  static boolean isSemVer2Version(String value) {
    return value != null && semVer2Pattern.matcher(value).matches();
  }

  static boolean isNaturalNumberOr0(String value) {
    return value != null && naturalNumberOr0Pattern.matcher(value).matches();
  }

  /**
   * False for a character that a Windows path can't hold; a ':' is allowed only after a drive
   * letter, so a URL is no path.
   */
  static boolean isValidPath(String value) {
    if (value == null) {
      return false;
    }
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      boolean driveColon = c == ':' && i == 1 && Character.isLetter(value.charAt(0));
      if (c < 32 || "<>\"|?*".indexOf(c) >= 0 || (c == ':' && !driveColon)) {
        return false;
      }
    }
    return true;
  }

  static boolean isValidUrl(String value) {
    if (value == null) {
      return false;
    }
    try {
      URI uri = new URI(value);
      return ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))
          && uri.getHost() != null;
    } catch (URISyntaxException ex) {
      return false;
    }
  }

  static boolean isFileExist(Path workdir, String relativePath) {
    try {
      return relativePath != null && Files.isRegularFile(workdir.resolve(relativePath));
    } catch (InvalidPathException ex) {
      return false;
    }
  }
}

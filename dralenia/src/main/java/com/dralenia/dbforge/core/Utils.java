package com.dralenia.dbforge.core;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Optional;
import java.util.stream.Stream;

/**
 * Version, folder and file helpers shared by the parameter builder and the steps.
 */
class Utils {
  // Lets Windows PowerShell read a script file as UTF-8.
  private static final String byteOrderMark = "\uFEFF";

  static String makeFinalVersion(String defaultVersion, String overrideVersion) {
    return ValidatorUtils.isNotEmpty(overrideVersion) ? overrideVersion : defaultVersion;
  }

  static File findFinalFolder(File workdir, String outputFolder) {
    if (ValidatorUtils.isEmpty(outputFolder)) {
      return workdir;
    }
    File folder = new File(outputFolder);
    return folder.isAbsolute() ? folder : new File(workdir, outputFolder);
  }

  /**
   * The package file named after the id and version, found anywhere under workdir; when there is
   * none yet, that name in workdir. Null when there is no package id.
   */
  static File findArtifact(Path workdir, String packageId, String finalVersion) {
    if (ValidatorUtils.isEmpty(packageId)) {
      return null;
    }
    String fileName = packageId + "." + finalVersion + ".nupkg";
    if (Files.isDirectory(workdir)) {
      try (Stream<Path> files = Files.walk(workdir)) {
        Optional<Path> found = files
            .filter(file -> file.getFileName().toString().equals(fileName) && Files.isRegularFile(file))
            .findFirst();
        if (found.isPresent()) {
          return found.get().toFile();
        }
      } catch (IOException | UncheckedIOException ex) {
        // An unreadable folder is passed over; the name in workdir is returned below.
      }
    }
    return workdir.resolve(fileName).toFile();
  }

  static Optional<Path> createTemporaryScriptFile(Path workdir, String text, String extension, BaseLogger logger) {
    try {
      Path file = Files.createTempFile(workdir, "dbforge_", extension);
      Files.write(file, (byteOrderMark + text).getBytes(StandardCharsets.UTF_8));
      return Optional.of(file);
    } catch (IOException ex) {
      logger.error("Creating a temporary script file failed: " + ex.getMessage());
      return Optional.empty();
    }
  }

  static Path copyResourceToWorkDir(Path workdir, String resourcePath, BaseLogger logger) throws IOException {
    Path target = workdir.resolve(Paths.get(resourcePath));
    try (InputStream stream = Utils.class.getClassLoader().getResourceAsStream(resourcePath)) {
      if (stream == null) {
        throw new IOException("Resource " + resourcePath + " is missing");
      }
      Files.createDirectories(target.getParent());
      Files.copy(stream, target, StandardCopyOption.REPLACE_EXISTING);
    }
    logger.debug("Copied " + resourcePath + " to " + target);
    return target;
  }
}

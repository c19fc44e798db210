/*
 * Pins ValidatorUtils' checks on package ids, versions, numbers, paths and URLs, and Utils'
 * version, artifact and folder helpers, using accepted and rejected samples. The disk checks run
 * against a temporary folder.
 */
package com.dralenia.dbforge.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ValidatorUtilsTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void packageIdsAndTemplates() {
    // Package ids take letters, digits, dots, underscores and hyphens, with no leading dot,
    // trailing hyphen, doubled dot or space, up to 100 characters.
    assertTrue(ValidatorUtils.isValidPackageId("Sales.Db_Core-2"));
    assertFalse(ValidatorUtils.isValidPackageId(".Sales"));
    assertFalse(ValidatorUtils.isValidPackageId("Sales-"));
    assertFalse(ValidatorUtils.isValidPackageId("Sales..Db"));
    assertFalse(ValidatorUtils.isValidPackageId("Sales Db"));
    assertTrue(ValidatorUtils.isValidPackageId(repeat("a", 100)));
    assertFalse(ValidatorUtils.isValidPackageId(repeat("a", 101)));
    // A placeholder fails as a plain id but passes as a template in either ${...} or %...% form,
    // yet a trailing dot still fails.
    assertFalse(ValidatorUtils.isValidPackageId("Sales.${bamboo.buildNumber}"));
    assertTrue(ValidatorUtils.isValidPackageIdTemplate("Sales.${bamboo.buildNumber}"));
    assertTrue(ValidatorUtils.isValidPackageIdTemplate("Sales.%build.number%"));
    assertFalse(ValidatorUtils.isValidPackageIdTemplate("Sales.${bamboo.buildNumber}."));
  }

  @Test
  public void versionsAndTimeouts() {
    assertTrue(ValidatorUtils.isSemVer2Version("1.2.3"));
    assertTrue(ValidatorUtils.isSemVer2Version("1.2.3-beta.1+build.5"));
    // A version needs three numeric parts without leading zeros; pre-release and build suffixes
    // are allowed.
    assertFalse(ValidatorUtils.isSemVer2Version("1.2"));
    assertFalse(ValidatorUtils.isSemVer2Version("01.2.3"));
    assertTrue(ValidatorUtils.isNaturalNumberOr0("0"));
    assertTrue(ValidatorUtils.isNaturalNumberOr0("30"));
    assertFalse(ValidatorUtils.isNaturalNumberOr0("-5"));
    assertFalse(ValidatorUtils.isNaturalNumberOr0("abc"));
  }

  @Test
  public void pathsAndUrls() throws Exception {
    assertTrue(ValidatorUtils.isValidPath("scripts/db"));
    assertTrue(ValidatorUtils.isValidPath("C:\\feed"));
    // A URL is not taken as a path, nor is a name with a question mark.
    assertFalse(ValidatorUtils.isValidPath("https://host/feed"));
    assertFalse(ValidatorUtils.isValidPath("db?"));
    assertTrue(ValidatorUtils.isValidUrl("https://host/feed"));
    assertFalse(ValidatorUtils.isValidUrl("ftp://host/feed"));
    assertFalse(ValidatorUtils.isValidUrl("C:\\feed"));

    Path workdir = folder.getRoot().toPath();
    Files.createDirectories(workdir.resolve("data"));
    Files.write(workdir.resolve("data/test.dgen"), new byte[0]);
    // Paths resolve against the working folder and must name a regular file, so a directory gives
    // false.
    assertTrue(ValidatorUtils.isFileExist(workdir, "data/test.dgen"));
    assertFalse(ValidatorUtils.isFileExist(workdir, "data"));
    assertFalse(ValidatorUtils.isFileExist(workdir, "other.dgen"));
  }

  @Test
  public void finalVersionAndArtifactLookup() throws Exception {
    // An empty override keeps the computed version; a non-empty one replaces it.
    assertEquals("1.0.7", Utils.makeFinalVersion("1.0.7", ""));
    assertEquals("2.0.0", Utils.makeFinalVersion("1.0.7", "2.0.0"));

    Path workdir = folder.getRoot().toPath();
    // An empty id gives null; with no file on disk the expected path in the working folder root is
    // still returned.
    assertEquals(null, Utils.findArtifact(workdir, "", "1.0.7"));
    assertEquals(workdir.resolve("Sales.1.0.7.nupkg").toFile(), Utils.findArtifact(workdir, "Sales", "1.0.7"));
    Path built = Files.createDirectories(workdir.resolve("out")).resolve("Sales.1.0.7.nupkg");
    Files.write(built, new byte[0]);
    // Once a matching file exists in a subfolder, that file is returned instead.
    assertEquals(built.toFile(), Utils.findArtifact(workdir, "Sales", "1.0.7"));

    assertEquals(new File(folder.getRoot(), "out"), Utils.findFinalFolder(folder.getRoot(), "out"));
    // An empty folder name gives the root itself.
    assertEquals(folder.getRoot(), Utils.findFinalFolder(folder.getRoot(), ""));
  }

  private static String repeat(String text, int count) {
    // Builds count NUL characters and replaces each with text, so repeat("a", 3) gives "aaa".
    return new String(new char[count]).replace("\0", text);
  }
}

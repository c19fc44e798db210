/*
 * Builds the choices for a file encoding picker: a default entry with an empty name, then one
 * entry for each charset the JVM supports.
 */
package com.dralenia.dbforge.core;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class EncodingList {
  public String name;
  public String displayName;

  public static List<EncodingList> getEncodingListItems() {
    List<EncodingList> fileEncodings = new ArrayList<>();
    fileEncodings.add(new EncodingList("", Config.getProperty("dbforge-ci-lib.encodingList.default")));
    // availableCharsets returns a map sorted by canonical name, so the entries after the default
    // are in alphabetical order.
    for (String encoding : Charset.availableCharsets().keySet()) {
      fileEncodings.add(new EncodingList(encoding, encoding));
    }

    return fileEncodings;
  }

  private EncodingList(String name, String displayName) {
    this.name = name;
    this.displayName = displayName;
  }
}

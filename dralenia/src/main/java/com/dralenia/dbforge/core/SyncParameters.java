/*
 * Adds no fields to AdvancedParameters; it only wraps the inherited toString output between SYNC
 * start and end banner lines.
 */
package com.dralenia.dbforge.core;

public class SyncParameters extends AdvancedParameters{ 

    @Override
    public String toString() {
        String lineSeparator = Constants.lineSeparator;
        StringBuilder sb = new StringBuilder();
        // A separator comes before the start banner, so the block begins on its own line even when
        // appended after other text.
        sb.append(lineSeparator).append("================================").append("SYNC params start").append("================================").append(lineSeparator);
        sb.append(super.toString());
        sb.append("================================").append("SYNC params end").append("================================").append(lineSeparator);
        return sb.toString();
    }
    
}

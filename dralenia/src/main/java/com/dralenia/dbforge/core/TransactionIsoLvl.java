/*
 * Holds the isolation level values as string constants, which TransactionIsoLevelsList pairs with
 * display labels; the instance getters return the same static values.
 */
package com.dralenia.dbforge.core;

public class TransactionIsoLvl {
    public String getSerializable() {
        return serializable;
    }

    public String getSnapshot() {
        return snapshot;
    }

    public String getRepeatableRead() {
        return repeatableRead;
    }

    public String getReadCommitted() {
        return readCommitted;
    }

    public String getReadUncommitted() {
        return readUncommitted;
    }

    /**
     * Multi-word values join their words without spaces, as in "ReadCommitted", unlike the spaced
     * labels.
     */
    public static final String serializable = "Serializable";
    public static final String snapshot = "Snapshot";
    public static final String repeatableRead = "RepeatableRead";
    public static final String readCommitted = "ReadCommitted";
    public static final String readUncommitted = "ReadUncommitted";
}

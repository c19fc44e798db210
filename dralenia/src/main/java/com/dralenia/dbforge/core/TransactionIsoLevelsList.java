/*
 * Pairs each transaction isolation level value with a readable label, for example "RepeatableRead"
 * with "Repeatable Read".
 */
package com.dralenia.dbforge.core;

public class TransactionIsoLevelsList {
    /**
     * The constructor is private, so the five entries in all are the only instances.
     */
    private TransactionIsoLevelsList(String name, String displayName) {
        this.name = name;
        this.displayName = displayName;
    }

    public static final TransactionIsoLevelsList[] all = {
            new TransactionIsoLevelsList(TransactionIsoLvl.serializable, "Serializable"),
            new TransactionIsoLevelsList(TransactionIsoLvl.snapshot, "Snapshot"),
            new TransactionIsoLevelsList(TransactionIsoLvl.repeatableRead, "Repeatable Read"),
            new TransactionIsoLevelsList(TransactionIsoLvl.readCommitted, "Read Committed"),
            new TransactionIsoLevelsList(TransactionIsoLvl.readUncommitted, "Read Uncommitted")
    };

    public String name;
    public String displayName;
}

/*
 * Names the two server kinds as string constants, also readable through instance getters.
 */
package com.dralenia.dbforge.core;

public class ServerTypes {

    public static final String server = "server";
    public static final String localDb = "localDb";

    public String getServer() {
        return server;
    }

    public String getLocalDb() {
        return localDb;
    }

}

/* Stand-in for the Bamboo host API: only the members this project and the stubs runner use. */
package com.atlassian.bamboo.security;

/** Bamboo's instance-wide encryption of stored secrets. */
public interface EncryptionService {
    String encrypt(String plainText);

    String decrypt(String encryptedText);
}

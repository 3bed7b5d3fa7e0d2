package com.torrazo.richclient.cache;

/**
 * Encrypts and decrypts the content of cached files and of the cache requests.
 */
public interface IEncryptor {
	byte[] encrypt(byte[] decryptedContent);

	byte[] decrypt(byte[] encryptedContent);

	boolean getEncryptionDisabled();

	void setEncryptionDisabled(boolean newEncryptionDisabled);

	byte[] getEncryptionKey();

	/**
	 * @param disableEncryption true to keep the content as it is
	 * @param encryptionKey the key, or null for the default key
	 */
	void initialize(boolean disableEncryption, byte[] encryptionKey);

	boolean hasNonDefaultEncryptionKey();
}

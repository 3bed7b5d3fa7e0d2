/*
 * Keeps cached files on local storage and encrypts or decrypts their content, as a process-wide
 * singleton. putFile and getFile map each URL to a file in the app cache folder through
 * urlToFileName and guard file access with the instance lock. The timed getFile returns content
 * only when the stored file time equals the remote time. A DES key is installed in the
 * constructor; initialize may later replace it once with a non-default key, and both cipher
 * objects are rebuilt from whichever key is set. encrypt and decrypt share a zero-byte padding
 * scheme, so decrypt strips every trailing zero byte.
 */
package com.torrazo.richclient.cache;

import android.preference.PreferenceManager;

import com.torrazo.richclient.http.client.HttpUtility;
import com.torrazo.richclient.util.HandleFiles;
import com.torrazo.util.Misc;
import com.quavatia.myact.GlobalClass;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import junit.framework.Assert;

/**
 * This class is the cache manager. It stores and reads cached files, and
 * encrypts and decrypts their content.
 */
public class PersistentOnlyCacheManager implements ICacheManager, IEncryptor {
	// the singleton instance
	private static volatile PersistentOnlyCacheManager _instance = null;

	/**
	 * Double-checked creation: the volatile field lets threads that skip the lock see a fully
	 * constructed instance.
	 */
	public static PersistentOnlyCacheManager getInstance() {
		if (_instance == null) {
			synchronized (PersistentOnlyCacheManager.class) { 
				if (_instance == null) {
					_instance = new PersistentOnlyCacheManager();
				}
			}
		}
		return _instance;
	}
	
	//default initialization vector (IV)
	private final static byte[] _DEFAULT_IV = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0};
	
	/**
	 * When true, encrypt and decrypt return their input array unchanged.
	 */
	private boolean encryptionDisabled;
	
	//default encryption/decryption key
	private final static byte[] _DEFAULT_KEY = new byte[] { 'P', 'L', 'A', 'C', 'E', 'H', 'L', 'D' };
	
	//the encryption key - it can be set only once to non-default key
	private byte[] encryptionKey;
	
	private Cipher _decryptor;
	private Cipher _encryptor;
	
	/**
	 * Errors while installing the default key are only logged, so construction always completes.
	 */
	private PersistentOnlyCacheManager() {
		super();
		
		try {
			setDefaultEncryptionKey();
		}
		catch (Exception execption) {
			Misc.WriteStackTrace(execption, System.err);
		}
	}
	
	@Override
	public final void putFile(String url, byte[] content, String remoteTime)
	{	
		synchronized (this) {
			try {
				// get file name corresponding to URL
				String filename = urlToFileName(url);
				// write to this file
				HandleFiles.writeToFile(HandleFiles.getFile(filename), content, false,true);
				// The file time is set to the remote time so the timed getFile can compare it
				// later.
				HandleFiles.setFileTime(filename, remoteTime); 
			} catch (RuntimeException e) {
				// consume exception
				Misc.WriteStackTrace(e, System.err);
			}
		}
	}

	@Override
	public final byte[] getFile(String url, String remoteTime) {
		synchronized (this) {
			byte[] content = null;
			
			// check if the file exists in cache, and it has the same time as
			// the remote one
			String filename = urlToFileName(url);
			String localTime = HandleFiles.getFileTime(filename);
			// When the times differ the method returns null, so callers treat the entry as
			// missing.
			if (HandleFiles.equals(localTime, remoteTime)) {
				// time stamps are equal; return file's content
				content = HandleFiles.readToByteArray(filename,"");
			}
			return content;
		}
	}

	@Override
	public byte[] getFile(String url){
		synchronized (this) {
			return HandleFiles.readToByteArray(urlToFileName(url),"");
		}
	}


	@Override      
	public boolean getEncryptionDisabled() {
		return encryptionDisabled;
	}

	@Override      
	public void setEncryptionDisabled(boolean newEncryptionDisabled) {
		this.encryptionDisabled = newEncryptionDisabled;
	}
	
	@Override      
	public byte[] getEncryptionKey() {
		return encryptionKey;
	}

	@Override
	public void initialize(boolean disableEncryption, byte[] encryptionKey) {
		// The flag is set before the key checks, so it takes effect even if setEncryptionKey then
		// throws.
		this.encryptionDisabled = disableEncryption;	
		
		if (disableEncryption)
		{
			//if encryption is disabled, then we should not receive encryption key as parameter
			Assert.assertTrue(encryptionKey==null);
		}
		
		//if there is no encryption key, then set a default one
		if(encryptionKey == null)
		{
			setDefaultEncryptionKey();
		}
		else
		{
			setEncryptionKey(encryptionKey);
		}
	}

	@Override
	public boolean hasNonDefaultEncryptionKey() {
		// A null key also counts as non-default.
		return encryptionKey == null || !equals(encryptionKey, _DEFAULT_KEY);
	}	
	
	private void setDefaultEncryptionKey() {
		setEncryptionKey(_DEFAULT_KEY.clone());
	}

	private void setEncryptionKey(byte[] encryptionKey) {
		// The default key may always be replaced, but once a non-default key is set only the
		// identical key is accepted; any other key throws CacheManagerException.
		if(this.encryptionKey!=null && !equals(this.encryptionKey, _DEFAULT_KEY))
		{
			//if an encryption key has already been set, then don't let it be set again (unless it is the default one)
			
			//if the key has not changed, then there is nothing to do
			if(equals(encryptionKey, this.encryptionKey)) {
				return;
			}
			else
			{
				throw new CacheManagerException("Encryption key cannot be set more than once"); 
			}
		}
		
		this.encryptionKey = encryptionKey;
		
		try {
			_decryptor = Cipher.getInstance("DES/ECB/ZeroBytePadding"); 
			_encryptor = Cipher.getInstance("DES/ECB/ZeroBytePadding"); 
			// The same key and algorithm initialize both ciphers, so data encrypted here decrypts
			// with _decryptor.
			SecretKey key = new SecretKeySpec(encryptionKey, "DES");
			_decryptor.init(Cipher.DECRYPT_MODE, key);
			_encryptor.init(Cipher.ENCRYPT_MODE, key);
		} catch (NoSuchAlgorithmException e2) {
			e2.printStackTrace();
		} catch (NoSuchPaddingException e2) {
			e2.printStackTrace();
		} catch (InvalidKeyException e1) {
			e1.printStackTrace();
		}
	}	

	/* (non-Javadoc)
	 * @see com.torrazo.richclient.cache.IEncryptor#encrypt(byte[])
	 */
	@Override   
	public final byte[] encrypt(byte[] decryptedContent) {
		byte[] encryptedContent = null;

		if (decryptedContent == null) {
			throw new CacheManagerException("Null content");
		}
		
		if (encryptionDisabled) {
			encryptedContent = decryptedContent;
		}
		else {		
			if(encryptionKey == null)
			{
				throw new CacheManagerException("Encryption key must be set");
			}
			else
			{
				// content that fills whole blocks gets an extra block of zeros
				if (decryptedContent.length % _encryptor.getBlockSize()==0){
					byte[] paddedArray = new byte[decryptedContent.length + _encryptor.getBlockSize()];
					
					int i;

				    for ( i = 0; i < decryptedContent.length; i++) {
				    	paddedArray[i] = decryptedContent[i];
				    }

				    for ( i = decryptedContent.length; i < paddedArray.length; i++) {
				        paddedArray[i] = 0;
				    }
				    
				    decryptedContent = paddedArray;
				}
			
				
				try {
					// If the cipher throws, the error is printed and null is returned.
					encryptedContent = _encryptor.doFinal(decryptedContent);
				} catch (IllegalBlockSizeException e) {
					e.printStackTrace();
				} catch (BadPaddingException e) {
					e.printStackTrace();
				}
			}
		}
		
		return encryptedContent;
	}
	
	/* (non-Javadoc)
	 * @see com.torrazo.richclient.cache.IEncryptor#decrypt(byte[])
	 */
	@Override      
	public byte[] decrypt(byte[] encryptedContent) {
		byte[] decryptedContent = null;
		
		if (encryptedContent == null) {
			throw new CacheManagerException("Null content");
		}
		
		if (encryptionDisabled) {
			decryptedContent =  encryptedContent;
		}
		else {		
			if(encryptionKey == null)
			{
				throw new CacheManagerException("Encryption key must be set");
			}
			else
			{
				try {
					decryptedContent = _decryptor.doFinal(encryptedContent);
				} catch (IllegalBlockSizeException e) {
					throw new CacheManagerException(e.toString());
				} catch (BadPaddingException e) {
					throw new CacheManagerException(e.toString());
				}
				
				// Scans back past every trailing zero byte. Example: plaintext [1,2,3] padded to 8
				// bytes decrypts to [1,2,3,0,0,0,0,0] and is trimmed to [1,2,3]; input of only
				// zero bytes becomes an empty array.
				int j = decryptedContent.length -1;
				while (j >= 0 && decryptedContent[j]==0){
					j--;
				}
				
			    // The content is in the indices 0 to (j); the trailing zero padding is dropped
			    byte unpaddedContent[] = new byte[j+1];
			    System.arraycopy(decryptedContent, 0, unpaddedContent, 0, j+1);
			    decryptedContent = unpaddedContent;
				
			}
		}		
		return decryptedContent;
	}
	

	
	/**
	 * Resets the singleton instance.
	 */
	public static void resetInstance()	{
		// After a reset, the next getInstance builds a fresh manager with the default key, which
		// allows a new key to be set.
		if (_instance != null){
			_instance = null;
		}			
	}


	/**
	 * Both arrays must be non-null; arrays of different length are unequal, otherwise it compares
	 * byte by byte and stops at the first difference.
	 */
	public static boolean equals(byte[] array1, byte[] array2) {
		boolean ret = true;
		
		if(array1.length != array2.length)
		{
			ret = false;
		}
		else{
			int len = array1.length;
			for(int i=0; i<len; i++)	{
				if(array1[i]!=array2[i])
				{
					ret = false;
					break;
				}
			}
		}
		return ret;
	}


	public String urlToFileName(String url) {
		// Keeps only the text after the last '/', or the whole string if there is none, and passes
		// it through HttpUtility.urlDecodeSpaces.
		String localFileName = HttpUtility.urlDecodeSpaces( url.substring( url.lastIndexOf("/")+1, url.lastIndexOf("/")+1+url.length()-(url.lastIndexOf("/")+1)));
		
		PreferenceManager.getDefaultSharedPreferences(GlobalClass.GetApp().getBaseContext());
		  
		String absoluteFileName = CacheUtils.getAppCacheFolderName() + "/" + localFileName;
		/*
		 * Maximum file name length exceeds - using the  hash value of the file name
		 */
		final int MAX_PATH = 260;
		// Paths over 260 characters are replaced by the name's hashCode, so different long names
		// can map to one file.
		if (absoluteFileName.length() > MAX_PATH)
		{
			absoluteFileName = CacheUtils.getAppCacheFolderName() + "/" + Integer.toString(localFileName.hashCode());
		}	
		// The whole path is lowercased, so names that differ only in case share a cache file.
		return absoluteFileName.toLowerCase();
	}
}

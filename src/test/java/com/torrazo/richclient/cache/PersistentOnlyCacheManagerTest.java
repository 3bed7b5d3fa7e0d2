/*
 * Runs the HTTP cache path end to end. A LocalHttpServer answers cache requests from the files
 * map, and HttpManager.GetContent fetches through PersistentOnlyCacheManager, reporting in
 * readFromCache and isError where the bytes came from and whether they were an error. setUp
 * rebuilds the client singletons and registers the cache responder before any request; tearDown
 * closes the client connection and stops the server. The count in server.requests shows whether a
 * call reached the server or was served from the cache.
 */
package com.torrazo.richclient.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.prirara.java.elemnts.RefObject;
import com.torrazo.richclient.http.HttpManager;
import com.torrazo.richclient.http.LocalHttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

/** server files through the encrypted persistent cache, keyed by their remote time. */
@RunWith(RobolectricTestRunner.class)
public class PersistentOnlyCacheManagerTest {
	private LocalHttpServer server;
	private final Map<String, String> files = new HashMap<String, String>();
	/**
	 * Out parameters that GetContent fills on every call; the tests read them after each get.
	 */
	private final RefObject<Boolean> readFromCache = new RefObject<Boolean>(false);
	private final RefObject<Boolean> isError = new RefObject<Boolean>(false);

	@Before
	public void setUp() throws Exception {
		server = new LocalHttpServer(0);
		server.serveCachedFiles("/MGrqispi.dll", files);
		LocalHttpServer.setUpClient("appname=CacheTest", "requester=MGrqispi.dll");
	}

	@After
	public void tearDown() {
		LocalHttpServer.tearDownClient();
		server.stop();
	}

	private String get(String cacheUrl) throws Exception {
		return new String(HttpManager.GetInstance().GetContent(server.url(cacheUrl), null, null, true, true, true, readFromCache, isError), "UTF-8");
	}

	@Test
	public void fileIsDownloadedOnceAndServedFromTheCacheUntilItsRemoteTimeChanges() throws Exception {
		files.put("images/logo 1.png", "first version");
		// the server path is sent DES-encrypted (see LocalHttpServer.serveCachedFiles); a %xx before CACHE= must not shift it
		String url = "/MGrqispi.dll?CTX=1&NAME=a%2Db&CACHE=images/logo%201.png|0000001355959070";

		// The first request downloads and stores the file.
		assertEquals("first version", get(url));
		assertFalse(readFromCache.argvalue);
		files.put("images/logo 1.png", "second version");
		// The server's copy changed, but with the same value after | the stored copy is returned
		// and the server sees no new request.
		assertEquals("first version", get(url));
		assertTrue(readFromCache.argvalue);
		assertEquals(1, server.requests.size());

		// the file is stored encrypted under the cache folder
		byte[] stored = PersistentOnlyCacheManager.getInstance().getFile(CacheUtils.urlToFileName("CACHE=images/logo 1.png"));
		assertEquals("first version", new String(LocalHttpServer.des(Cipher.DECRYPT_MODE, stored), "UTF-8"));

		// A new value after | makes the cache fetch again and store the second version, which the
		// next call then serves without a request.
		assertEquals("second version", get(url.replace("|0000001355959070", "|0000001355959999")));
		assertFalse(readFromCache.argvalue);
		assertEquals(2, server.requests.size());
		assertEquals("second version", get(url.replace("|0000001355959070", "|0000001355959999")));
		assertEquals(2, server.requests.size());
		assertFalse(isError.argvalue);
	}

	@Test
	public void errorResponseIsNotCached() throws Exception {
		String url = "/MGrqispi.dll?CTX=1&CACHE=missing.xml|0000001";

		// The server's error text comes back with isError set, and nothing is stored, so once the
		// file exists the next call fetches it.
		assertEquals("no file missing.xml", get(url));
		assertTrue(isError.argvalue);
		files.put("missing.xml", "<now there/>");
		assertEquals("<now there/>", get(url));
		assertFalse(isError.argvalue);
		assertEquals(2, server.requests.size());
	}

	@Test
	public void contentOfWholeBlocksSurvivesEncryption() throws Exception {
		PersistentOnlyCacheManager cache = PersistentOnlyCacheManager.getInstance();

		// Eight bytes is exactly one DES block; the result also decrypts with the test server's
		// des, so both use the same key and padding.
		byte[] encrypted = cache.encrypt("12345678".getBytes());
		assertEquals("12345678", new String(cache.decrypt(encrypted)));
		assertEquals("12345678", new String(LocalHttpServer.des(Cipher.DECRYPT_MODE, encrypted)));
		// Empty content round-trips to empty.
		assertEquals(0, cache.decrypt(cache.encrypt(new byte[0])).length);
	}

	@Test
	public void contentThatDoesNotDecryptIsAFailure() throws Exception {
		files.put("plain.xml", "plain");
		// The file is sent unencrypted, so decrypting it in the cache fails and GetContent throws
		// CacheManagerException.
		server.unencrypted.add("plain.xml");
		try {
			get("/MGrqispi.dll?CTX=1&CACHE=plain.xml|1");
			fail("no failure");
		} catch (CacheManagerException e) {
		}
	}
}

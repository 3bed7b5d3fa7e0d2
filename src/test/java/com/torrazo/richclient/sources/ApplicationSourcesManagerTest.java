/*
 * Checks that sources read through ApplicationSourcesManager are first written to temporary files,
 * reach their cached file names only on commit, and are dropped on rollback. A local HTTP server
 * serves the entries of the shared files map and records each request, so the request count shows
 * whether a read went to the server or came from the cache. setUp starts the server, points the
 * client at it and sets the session status to REMOTE before any read; tearDown undoes the client
 * setup and stops the server.
 */
package com.torrazo.richclient.sources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torrazo.richclient.CommandsProcessorManager;
import com.torrazo.richclient.cache.CacheUtils;
import com.torrazo.richclient.http.LocalHttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/** application sources read with integrity into temp files, then committed or rolled back. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationSourcesManagerTest {
	private LocalHttpServer server;
	/**
	 * Source contents the server hands out, keyed by the path after CACHE=; a test changes an
	 * entry so the server returns a newer version.
	 */
	private final Map<String, String> files = new HashMap<String, String>();

	@Before
	public void setUp() throws Exception {
		server = new LocalHttpServer(0);
		server.serveCachedFiles("/MGrqispi.dll", files);
		LocalHttpServer.setUpClient("appname=SourcesTest", "requester=MGrqispi.dll");
		// a remote session, as CommandsProcessorManager.startSession() leaves it once the server answered
		Field sessionStatus = CommandsProcessorManager.class.getDeclaredField("_sessionStatus");
		sessionStatus.setAccessible(true);
		// The target is null because the field is static.
		sessionStatus.set(null, CommandsProcessorManager.SessionStatusEnum.REMOTE);
	}

	@After
	public void tearDown() {
		LocalHttpServer.tearDownClient();
		server.stop();
	}

	/**
	 * Reads through the singleton manager and decodes the bytes as UTF-8, so the assertions
	 * compare strings.
	 */
	private String read(String url) throws Exception {
		return new String(ApplicationSourcesManager.getInstance().readSource(url), "UTF-8");
	}

	@Test
	public void sourcesAreCommittedOrRolledBack() throws Exception {
		ApplicationSourcesManager sources = ApplicationSourcesManager.getInstance();
		// The two URLs differ only after the bar, so they name two versions of the same source
		// path.
		String v1 = server.url("/MGrqispi.dll?CTX=1&CACHE=prg/Main.xml|100");
		String v2 = server.url("/MGrqispi.dll?CTX=1&CACHE=prg/Main.xml|200");
		// The cached file name derived from the v1 URL; this is the file that must appear only on
		// commit.
		File original = new File(CacheUtils.urlToCachedFileName(v1));
		files.put("prg/Main.xml", "<task v1/>");

		// read into a temp file; the original appears only on commit
		assertEquals("<task v1/>", read(v1));
		assertFalse(original.exists());
		sources.commit();
		assertTrue(original.exists());
		assertEquals("<task v1/>", read(v1));
		// The second read of v1 after commit comes from the cache, so the count stays at 1.
		assertEquals(1, server.requests.size());

		// a newer version that is rolled back leaves the committed one in place
		files.put("prg/Main.xml", "<task v2/>");
		assertEquals("<task v2/>", read(v2));
		// rollBack drops the temporary v2 copy, so the commit after it leaves v1 as the committed
		// source.
		sources.rollBack();
		sources.commit();
		assertEquals("<task v1/>", read(v1));
		// Count 2: only the v2 read went to the server; the v1 read after rollback came from the
		// cached file.
		assertEquals(2, server.requests.size());

		// committed, it replaces the old one
		assertEquals("<task v2/>", read(v2));
		sources.commit();
		assertEquals("<task v2/>", read(v2));
		// v2 was fetched again because its rolled-back copy was gone; once committed, the last
		// read comes from the cache and the count stays at 3.
		assertEquals(3, server.requests.size());
	}

	@Test
	public void missingTempFileFailsTheCommit() throws Exception {
		String url = server.url("/MGrqispi.dll?CTX=1&CACHE=prg/Gone.xml|100");
		files.put("prg/Gone.xml", "<task/>");
		read(url);
		// The temporary file sits next to the cached one, with _tmp before the extension and the
		// name in lower case, hence gone.xml. The delete must succeed, which also shows the
		// temporary file was written.
		assertTrue(new File(CacheUtils.urlToCachedFileName(url).replace("gone.xml", "gone_tmp.xml")).delete());
		try {
			ApplicationSourcesManager.getInstance().commit();
			fail("no failure");
		} catch (InvalidSourcesException e) {
			// Clears what the failed commit left pending.
			ApplicationSourcesManager.getInstance().rollBack();
		}
	}

	@Test
	public void unencryptedSourceIsReadAsItIsAndServedFromTheCacheOnceCommitted() throws Exception {
		String url = server.url("/MGrqispi.dll?CTX=1&CACHE=prg/Plain.xml|0000001355959070ENCRYPTED=N");
		// ENCRYPTED=N in the URL and the server's unencrypted set make the content go out as it
		// is; the manager must return it unchanged.
		server.unencrypted.add("prg/Plain.xml");
		files.put("prg/Plain.xml", "<plain task/>");

		assertEquals("<plain task/>", read(url));
		ApplicationSourcesManager.getInstance().commit();
		assertEquals("<plain task/>", read(url));
		// One request in all: after commit the second read comes from the cache.
		assertEquals(1, server.requests.size());
	}
}

package com.torrazo.richclient.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.prirara.java.elemnts.HttpRequester;
import com.prirara.java.elemnts.RefObject;
import com.quavatia.myact.GlobalClass;
import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.http.client.HttpClient;
import com.torrazo.richclient.http.client.MgHttpException;
import com.torrazo.util.Logger;

import org.apache.http.client.methods.HttpGet;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/** the HTTP transport against a real server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest {
	private LocalHttpServer server;
	private final RefObject<Boolean> isError = new RefObject<Boolean>(false);

	@Before
	public void setUp() throws Exception {
		server = new LocalHttpServer(0);
		// Default responder shared by all tests: it echoes the request method, so the answer shows
		// whether a GET or a POST was sent.
		server.on("/req", (exchange, request) -> LocalHttpServer.send(exchange, 200, ("answer to " + request.method).getBytes()));
	}

	@After
	public void tearDown() {
		Logger.getInstance().setLogLevel(Logger.LogLevels.NONE);
		LocalHttpServer.tearDownClient();
		server.stop();
	}

	private static String text(byte[] bytes) {
		return new String(bytes);
	}

	@Test
	public void getPostAndHeadCarrySessionIdCookiesAndHeaders() throws Exception {
		LocalHttpServer.setUpClient("appname=HttpTest", "requester=MGrqispi.dll");
		Logger.getInstance().setLogLevel(Logger.LogLevels.BASIC);
		server.on("/file.txt", (exchange, request) -> LocalHttpServer.send(exchange, 200, "file body".getBytes(),
				"Last-Modified: Tue, 15 Dec 2026 10:00:00 GMT"));
		HttpManager http = HttpManager.GetInstance();
		// Given as cookies=a=1,b=2 and sent as the single header a=1;b=2, as the checks on request
		// 0 show.
		http.SetOutgoingCookies("cookies=a=1,b=2");
		http.addOutgoingHeader("X-First", "1");
		http.addOutgoingHeader("X-Second", "2");

		// No body gives a GET, and the CTX query keeps it from a HEAD.
		assertEquals("answer to GET", text(http.getContent(server.url("/req?CTX=1"), null, null, false, false, isError)));
		// A body with its content type gives a POST.
		assertEquals("answer to POST", text(http.getContent(server.url("/req"), "<xml id=\"MGDATA\"/>".getBytes(), "text/xml",
				false, false, isError)));
		// a URL without a query gets its remote time by HEAD; the second time the file comes from the cache
		assertEquals("file body", text(http.getContent(server.url("/file.txt"), null, null, false, false, isError)));
		// The second fetch of the same file sends a HEAD again but no GET.
		assertEquals("file body", text(http.getContent(server.url("/file.txt"), null, null, false, false, isError)));
		assertFalse(isError.argvalue);

		// Requests in order: 0 GET /req, 1 POST, 2 HEAD, 3 GET /file.txt, 4 HEAD.
		LocalHttpServer.Request get = server.requests.get(0);
		assertEquals("GET", get.method);
		assertEquals("/req?CTX=1", get.uri);
		assertEquals(ClientManager.getInstance().getGlobalUniqueSessionID(), get.headers.getFirst("MgxpaRIAglobalUniqueSessionID"));
		assertEquals("a=1;b=2", get.headers.getFirst("Cookie"));
		assertEquals("1", get.headers.getFirst("X-First"));
		assertEquals("2", get.headers.getFirst("X-Second"));
		LocalHttpServer.Request post = server.requests.get(1);
		assertEquals("POST", post.method);
		assertEquals("text/xml", post.headers.getFirst("Content-Type"));
		assertEquals("<xml id=\"MGDATA\"/>", text(post.body));
		assertEquals(ClientManager.getInstance().getGlobalUniqueSessionID(), post.headers.getFirst("MgxpaRIAglobalUniqueSessionID"));
		// One HEAD per file fetch; the only GETs are /req and the first file fetch.
		assertEquals(2, server.count("HEAD"));
		assertEquals(2, server.count("GET"));

		// BASIC log: one record per message leaving and entering
		int leaving = 0, entering = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.msg.startsWith("RIA,") && item.msg.contains(",MSGL,"))
				leaving++;
			if (item.msg.startsWith("RIA,") && item.msg.contains(",MSGE,"))
				entering++;
		}
		// Five requests left, counting the HEADs, and five responses came back.
		assertEquals(5, leaving);
		assertEquals(5, entering);
	}

	@Test
	public void riaErrorResponseIsReturnedAsError() throws Exception {
		LocalHttpServer.setUpClient("appname=HttpTest", "requester=MGrqispi.dll");
		server.on("/err", (exchange, request) -> LocalHttpServer.send(exchange, 200, "<RIA_ERROR_RESPONSE>-197 context not found".getBytes()));

		// The 200 body starts with <RIA_ERROR_RESPONSE>, so isError is set and the prefix is cut
		// from the returned bytes.
		byte[] response = HttpManager.GetInstance().getContent(server.url("/err?CTX=9"), null, null, true, false, isError);

		assertTrue(isError.argvalue);
		assertEquals("-197 context not found", text(response));
		// isError is set on every call, so the next ordinary answer clears it.
		assertEquals("answer to GET", text(HttpManager.GetInstance().getContent(server.url("/req?CTX=9"), null, null, false, false, isError)));
		assertFalse(isError.argvalue);
	}

	/**
	 * Binds port 0 to get a free port number and then closes the socket, so nothing listens there
	 * until a test binds it.
	 */
	private static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** Counts the failures it is told about; asks for as many retries as given. */
	private static class FailureHandler implements ICommunicationsFailureHandler {
		final List<Exception> failures = new ArrayList<Exception>();
		final List<Long> times = new ArrayList<Long>();
		/**
		 * Counted down by getShouldRetryLastRequest: with n it answers yes n times, then no.
		 */
		int retries;

		FailureHandler(int retries) {
			this.retries = retries;
		}

		@Override
		public void communicationFailed(String url, Exception ex) {
			failures.add(ex);
			// The times let the tests check how long each round lasted before it failed.
			times.add(System.currentTimeMillis());
		}

		@Override
		public boolean getShouldRetryLastRequest() {
			return retries-- > 0;
		}
	}

	@Test
	public void requestIsRetriedWithinTheTimeout() throws Exception {
		LocalHttpServer.setUpClient("appname=HttpTest", "requester=MGrqispi.dll");
		int port = freePort();
		HttpManager http = HttpManager.GetInstance();
		// 3000 ms covers the 700 ms the server needs to appear, so the client's own retries reach
		// it.
		http.setHttpTimeout(3000);
		FailureHandler handler = new FailureHandler(0);
		http.setCommunicationsFailureHandler(handler);
		// the server comes up while the client is retrying
		Thread starter = new Thread(() -> {
			try {
				Thread.sleep(700);
				LocalHttpServer late = new LocalHttpServer(port);
				late.on("/req", (exchange, request) -> LocalHttpServer.send(exchange, 200, "late answer".getBytes()));
				server.stop();
				// tearDown then stops the late server; the original one, unused here, is stopped
				// now.
				server = late;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		starter.start();

		byte[] response = http.getContent("http://127.0.0.1:" + port + "/req?CTX=1", null, null, false, true, isError);
		starter.join();

		assertEquals("late answer", text(response));
		// A success within the timeout never reaches the failure handler.
		assertTrue(handler.failures.isEmpty());
	}

	@Test
	public void unreachableHostGoesToTheFailureHandlerAfterTheTimeout() throws Exception {
		LocalHttpServer.setUpClient("appname=HttpTest", "requester=MGrqispi.dll");
		String url = "http://127.0.0.1:" + freePort() + "/req?CTX=1";
		HttpManager http = HttpManager.GetInstance();
		// With 1000 ms each failing round lasts at least 700 ms, which the time checks below rely
		// on.
		http.setHttpTimeout(1000);
		// One retry: the first failure gets yes, the second gets no, and the exception is thrown.
		FailureHandler handler = new FailureHandler(1);
		http.setCommunicationsFailureHandler(handler);

		long start = System.currentTimeMillis();
		try {
			http.getContent(url, null, null, false, true, isError);
			fail("no exception");
		} catch (MgHttpException e) {
			// An unreachable host reports as a failed connection.
			assertTrue(e.IsConnectionFailed());
		}

		// each round keeps retrying for most of the timeout; the handler asked for one more round
		assertEquals(2, handler.failures.size());
		assertTrue(handler.times.get(0) - start >= 700);
		assertTrue(handler.times.get(1) - handler.times.get(0) >= 700);

		// without allowRetry the handler is not asked
		try {
			http.getContent(url, null, null, false, false, isError);
			fail("no exception");
		} catch (MgHttpException e) {
			assertEquals(2, handler.failures.size());
		}
	}

	@Test
	public void bodyCutShortAndRedirectLoopAreErrorsOfTheRequester() throws Exception {
		LocalHttpServer.setUpClient("appname=HttpTest", "requester=MGrqispi.dll");
		server.on("/cut", (exchange, request) -> {
			// Announces 100 bytes but sends 10; the server context then closes the exchange, so
			// the client reads a body cut short and reports a failed connection.
			exchange.sendResponseHeaders(200, 100);
			exchange.getResponseBody().write("0123456789".getBytes());
			exchange.getResponseBody().flush();
		});
		// Redirects to itself on every request, so following redirects never ends and the
		// requester throws.
		server.on("/loop", (exchange, request) -> LocalHttpServer.send(exchange, 302, new byte[0], "Location: /loop"));
		HttpRequester requester = GlobalClass.GetApp().g_HttpRequester;
		// Calls the requester directly with a GET, below HttpManager.
		MgHttpException cut = assertThrows(MgHttpException.class, () -> requester.TalkToServer1(new HttpGet(server.url("/cut")), HttpClient.REQUEST_METHOD.GET));
		assertTrue(cut.IsConnectionFailed());
		assertThrows(MgHttpException.class, () -> requester.TalkToServer1(new HttpGet(server.url("/loop")), HttpClient.REQUEST_METHOD.GET));
	}

	@Test
	public void rsaHandlerSeesItsCookieAndTheClientSendsIt() throws Exception {
		// RSACookies gives the names of the initial and authentication cookies and the domain they
		// belong to.
		LocalHttpServer.setUpClient("appname=HttpTest", "requester=MGrqispi.dll",
				"RSACookies=InitialCookieName=RSA_INIT;AuthenticationCookieName=RSA_AUTH;DomainName=rsa.example");
		// the cookie's domain is not this host, so only the RSA handler (not Apache's cookie store) can pass it on
		server.on("/login", (exchange, request) -> LocalHttpServer.send(exchange, 200, "welcome".getBytes(),
				"Set-Cookie: RSA_AUTH=token42; Domain=rsa.example; Path=/"));
		HttpManager http = HttpManager.GetInstance();

		assertEquals("welcome", text(http.getContent(server.url("/login?CTX=1"), null, null, false, false, isError)));
		assertEquals("answer to GET", text(http.getContent(server.url("/req?CTX=1"), null, null, false, false, isError)));

		// The login request carried no cookie; the next one carries the RSA_AUTH value from the
		// login answer.
		assertEquals(null, server.requests.get(0).headers.getFirst("Cookie"));
		assertEquals("RSA_AUTH=token42", server.requests.get(1).headers.getFirst("Cookie"));

		// a new value, Base64 with its padding, in the second of two Set-Cookie headers
		server.on("/renew", (exchange, request) -> LocalHttpServer.send(exchange, 200, "renewed".getBytes(),
				"Set-Cookie: OTHER=1; Domain=rsa.example", "Set-Cookie: RSA_AUTH=dG9rZW4=; Domain=rsa.example"));
		http.getContent(server.url("/renew?CTX=1"), null, null, false, false, isError);
		http.getContent(server.url("/req?CTX=1"), null, null, false, false, isError);
		// Request 3 is the /req after /renew: the RSA handler found RSA_AUTH in the second
		// Set-Cookie header and kept its trailing = intact.
		assertEquals("RSA_AUTH=dG9rZW4=", server.requests.get(3).headers.getFirst("Cookie"));
	}
}

package com.torrazo.richclient.http;

import android.app.Activity;

import com.quavatia.myact.GlobalClass;
import com.quavatia.myact.startact;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.cache.PersistentOnlyCacheManager;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * A real HTTP server on 127.0.0.1 for the tests; it records every request it receives. Also sets
 * up the client as the program does before its first request.
 */
public class LocalHttpServer {
	/**
	 * One received request, recorded before any responder runs.
	 */
	public static class Request {
		public String method;
		public String uri;
		public Headers headers;
		public byte[] body;
	}

	public interface Responder {
		void respond(HttpExchange exchange, Request request) throws Exception;
	}

	/**
	 * Appended on the server's thread and read on the test thread, hence the synchronized list.
	 */
	public final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
	/** Server paths of cached files that are sent as they are (ENCRYPTED=N). */
	public final Set<String> unencrypted = new HashSet<String>();
	private final Map<String, Responder> responders = new HashMap<String, Responder>();
	private final HttpServer server;

	public LocalHttpServer(int port) throws IOException {
		// Port 0 takes any free port, which port() then reports; backlog 0 means the system
		// default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			Request request = new Request();
			request.method = exchange.getRequestMethod();
			request.uri = exchange.getRequestURI().toString();
			request.headers = exchange.getRequestHeaders();
			// The body is read in full before responding, so POST bodies are kept even when the
			// responder ignores them.
			request.body = readAll(exchange.getRequestBody());
			requests.add(request);
			// Looked up by path alone, so the query string never selects the responder.
			Responder responder = responders.get(exchange.getRequestURI().getPath());
			try {
				if (responder != null)
					responder.respond(exchange, request);
				else
					send(exchange, 404, new byte[0]);
			} catch (Exception e) {
				// HttpHandler.handle may throw only IOException, so responder failures are wrapped
				// in one.
				throw new IOException(e);
			}
			// Closing here ends every exchange, including those of responders, such as the
			// cut-short body, that never close the stream themselves.
			exchange.close();
		});
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String url(String pathAndQuery) {
		return "http://127.0.0.1:" + port() + pathAndQuery;
	}

	public void on(String path, Responder responder) {
		responders.put(path, responder);
	}

	public int count(String method) {
		int n = 0;
		// Iterating a synchronized list needs its lock held while the server may append.
		synchronized (requests) {
			for (Request r : requests)
				if (r.method.equals(method))
					n++;
		}
		return n;
	}

	public void stop() {
		server.stop(0);
	}

	/** Sends the body (none for HEAD) with the given "name: value" headers. */
	public static void send(HttpExchange exchange, int status, byte[] body, String... headers) throws IOException {
		for (String header : headers) {
			// Split at the first ": " only, so values containing that sequence stay whole.
			String[] nameValue = header.split(": ", 2);
			exchange.getResponseHeaders().add(nameValue[0], nameValue[1]);
		}
		boolean head = exchange.getRequestMethod().equals("HEAD");
		// In HttpServer a length of -1 means no body, while 0 would mean chunked; HEAD requests
		// and empty bodies both use -1.
		exchange.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
		if (!head && body.length > 0) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		// read returns -1 at the end of the stream, which ends the loop.
		while ((n = in.read(buffer)) > 0)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	/** Sets up the client state the HTTP layer reads: the application, its window and the "key=value" execution properties. */
	public static void setUpClient(String... executionProperties) {
		GlobalClass app = GlobalClass.GetApp();
		// The HTTP layer needs an active window and a main activity before the singletons below
		// are rebuilt.
		app.ActiveWindow = Robolectric.buildActivity(Activity.class).setup().get();
		app.SetMainAct(Robolectric.buildActivity(startact.class).get());
		ClientManager.resetInstance();
		HttpManager.resetInstance();
		HttpManager.resetRecentNetworkActivitiesInstance();
		PersistentOnlyCacheManager.resetInstance();
		// passed as the program gets them: execution properties XML as its argument
		StringBuilder xml = new StringBuilder("<properties>");
		for (String keyValue : executionProperties) {
			String[] pair = keyValue.split("=", 2);
			xml.append("<entry key=\"").append(pair[0]).append("\">").append(pair[1]).append("</entry>");
		}
		// A single argument holds the whole properties XML, one entry per key=value pair, each
		// split at its first =.
		ClientManager.getInstance().LoadExecutionProps(new String[] { xml.append("</properties>").toString() });
	}

	public static void tearDownClient() {
		GlobalClass.GetApp().g_HttpRequester.CloseConnection();
	}

	/** DES/ECB with zero padding and the cache's default key, as the server encrypts cached files. */
	public static byte[] des(int mode, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
		cipher.init(mode, new SecretKeySpec("PLACEHLD".getBytes("US-ASCII"), "DES"));
		if (mode == Cipher.ENCRYPT_MODE)
			return cipher.doFinal(Arrays.copyOf(data, (data.length / 8 + 1) * 8));
		byte[] plain = cipher.doFinal(data);
		int length = plain.length;
		// Trailing zero bytes are dropped, which removes the padding added above.
		while (length > 0 && plain[length - 1] == 0)
			length--;
		return Arrays.copyOf(plain, length);
	}

	/**
	 * Serves cache requests at the path: the CACHE parameter is the Base64 of the DES-encrypted
	 * server path; the answer is the file's content (from files), DES-encrypted.
	 */
	public void serveCachedFiles(String path, Map<String, String> files) {
		on(path, (exchange, request) -> {
			String query = exchange.getRequestURI().getRawQuery();
			// Takes everything from the first CACHE= to the end of the raw query and URL-decodes
			// it; it is then Base64-decoded and decrypted into the server path.
			String cacheValue = URLDecoder.decode(query.substring(query.indexOf("CACHE=") + "CACHE=".length()), "UTF-8");
			String serverPath = new String(des(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(cacheValue)), "UTF-8");
			// Content is given only when the query has these parameters directly before CACHE=;
			// otherwise, as for an unknown path, the answer is an error response with status 200.
			String content = query.contains("RICHCLIENT=Y&USEV24RIAERRORFORMAT=Y&CACHE=") ? files.get(serverPath) : null;
			if (content == null)
				send(exchange, 200, ("<RIA_ERROR_RESPONSE>no file " + serverPath).getBytes("UTF-8"));
			else if (unencrypted.contains(serverPath))
				send(exchange, 200, content.getBytes("UTF-8"));
			else
				send(exchange, 200, des(Cipher.ENCRYPT_MODE, content.getBytes("UTF-8")));
		});
	}
}

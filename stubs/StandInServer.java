// A stand-in of the application server, for running and testing the client (the real server can't be had).
// It serves, on 127.0.0.1 only: the execution properties (/execution.properties), the requester (sessions, requests
// and their answers as docs/protocol.md says), CACHE= files (DES-encrypted as the client's cache expects) and plain
// files with Last-Modified (/files/NAME). The application comes from a data folder: one XML file per program
// (stubs/data/*.xml), the tasks it sends and the rules that compute the answers from what the client sent.
// usage: java -cp target/stubs StandInServer PORT DATA_FOLDER
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class StandInServer {
	static final String OPEN = "<xml id=\"MGDATA\">", CLOSE = "</xml>", REQUESTER = "requester";
	static final byte[] CACHE_KEY = "PLACEHLD".getBytes(StandardCharsets.US_ASCII);
	static final Pattern TEMPLATE = Pattern.compile("\\{(f\\d+|port|taskid|cache:[^}]+)\\}");

	/** A task the client runs: its program, its records (id -> field values) and the current record */
	static class TaskState {
		String id, parent;
		Element program, task;
		LinkedHashMap<String, Map<String, String>> records = new LinkedHashMap<>();
		String curr;

		Map<String, String> current() {
			Map<String, String> r = records.get(curr);
			return r != null ? r : new HashMap<>();
		}
	}

	static class Session {
		long ctx;
		int nextTaskId = 1;
		boolean authenticated;
		LinkedHashMap<String, TaskState> tasks = new LinkedHashMap<>();
	}

	final File data;
	final int port;
	final HttpServer http;
	final Map<Long, Session> sessions = new HashMap<>();
	final Map<String, byte[]> made = new HashMap<>(); // files a program makes (<file name>), served through the cache
	final Map<String, Long> madeTimes = new HashMap<>();
	long nextCtx = 100;
	/** RSA: the cookies the client's RSAAuthenticationHandler looks for (execution property RSACookies); a secret for their values */
	static final String RSA_INIT = "RsaInit", RSA_AUTH = "RsaAuth", RSA_DOMAIN = "rsa.standin";
	final String rsaSecret = Long.toHexString(new java.security.SecureRandom().nextLong());
	/** The client version the server holds (?version= of the properties), announced until a client got its modules */
	String version, updatedTo;

	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer(Integer.parseInt(args[0]), new File(args.length > 1 ? args[1] : "stubs/data"));
		System.out.println("stand-in server on http://127.0.0.1:" + server.port + "/execution.properties");
	}

	public StandInServer(int port, File data) throws Exception {
		this.data = data;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		this.port = http.getAddress().getPort();
		http.createContext("/", this::handle);
		http.start();
	}

	public int port() {
		return port;
	}

	public void stop() {
		http.stop(0);
	}

	void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			byte[] body = readAll(ex.getRequestBody());
			log(ex.getRequestMethod() + " " + ex.getRequestURI());
			if (path.equals("/execution.properties") && q.containsKey("version"))
				version = q.get("version");
			if (path.equals("/execution.properties"))
				send(ex, properties(q.getOrDefault("prgname", "Main")).getBytes(StandardCharsets.UTF_8), null);
			else if (path.startsWith("/files/"))
				sendFile(ex, new File(data, "files/" + path.substring(7)));
			else if (!path.equals("/" + REQUESTER))
				send(ex, new byte[0], null, 404);
			else if (q.containsKey("CACHE"))
				send(ex, cached(q.get("CACHE")), null);
			else if (q.containsKey("ECHO"))
				send(ex, "ECHO".getBytes(StandardCharsets.UTF_8), null);
			else if (q.containsKey("arguments"))
				send(ex, module(q).getBytes(StandardCharsets.UTF_8), null);
			else
				send(ex, requester(ex, q, new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8), null);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, ("<RIA_ERROR_RESPONSE>" + e.getMessage()).getBytes(StandardCharsets.UTF_8), null);
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	static void log(String s) {
		System.out.println(s);
		System.out.flush();
	}

	String properties(String prgname) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<properties>\n<entry key=\"protocol\">http</entry>\n"
				+ "<entry key=\"server\">127.0.0.1:" + port + "</entry>\n<entry key=\"requester\">" + REQUESTER + "</entry>\n"
				+ "<entry key=\"appname\">StandIn</entry>\n<entry key=\"prgname\">" + esc(prgname) + "</entry>\n"
				+ "<entry key=\"RSACookies\">InitialCookieName=" + RSA_INIT + ";AuthenticationCookieName=" + RSA_AUTH + ";DomainName=" + RSA_DOMAIN
				+ "</entry>\n</properties>\n";
	}

	// ---- the requester ----

	synchronized String requester(HttpExchange ex, Map<String, String> q, String body) throws Exception {
		long ctx = Long.parseLong(q.getOrDefault("CTX", "0"));
		Element request = parse("<r>" + unwrap(body) + "</r>");
		if (System.getProperty("standin.verbose") != null)
			log("  " + unwrap(body));
		StringBuilder out = new StringBuilder();
		Session s;
		if (ctx == 0) {
			Element program = program(q.get("PRGNAME"));
			if (program == null)
				return "<RIA_ERROR_RESPONSE>The program " + q.get("PRGNAME") + " of the application " + q.get("APPNAME") + " was not found";
			s = new Session();
			s.ctx = nextCtx++;
			sessions.put(s.ctx, s);
			out.append("<session ctx=\"").append(s.ctx).append(version != null && !version.equals(updatedTo) ? "\" version=\"" + esc(version) : "").append("\"/>");
			// the RSA agent's authentication cookie, for its domain: only the client's RSA handler sends it back
			ex.getResponseHeaders().add("Set-Cookie", RSA_AUTH + "=" + rsaToken(s.ctx) + "; Domain=" + RSA_DOMAIN + "; Path=/");
			StringBuilder commands = new StringBuilder();
			open(s, program, null, true, new HashMap<>(), out, commands);
			if (commands.length() > 0)
				out.append("<commands>").append(commands).append("</commands>");
			return OPEN + scramble(out.toString()) + CLOSE;
		}
		s = sessions.get(ctx);
		if (s == null)
			return "<RIA_ERROR_RESPONSE>The session " + ctx + " is not active";
		if (!String.valueOf(ex.getRequestHeaders().get("Cookie")).contains(RSA_AUTH + "=" + rsaToken(ctx)))
			return "<RIA_ERROR_RESPONSE>The session " + ctx + " is not authenticated (no valid " + RSA_AUTH + " cookie)";
		if (!s.authenticated)
			log("session " + ctx + " authenticated by its " + RSA_AUTH + " cookie");
		s.authenticated = true;
		// what the client sends: changed records, then the commands
		for (Element t : children(request, "task")) {
			TaskState ts = s.tasks.get(t.getAttribute("taskid"));
			if (ts != null)
				for (Element dv : children(t, "dataview"))
					readRecords(ts, dv);
		}
		StringBuilder commands = new StringBuilder();
		for (Element cmds : children(request, "commands"))
			for (Element c : children(cmds, "command")) {
				String type = c.getAttribute("type");
				log("  command " + type + " " + c.getAttribute("event") + " " + c.getAttribute("ctrl") + c.getAttribute("menuUid"));
				if (type.equals("unload")) {
					sessions.remove(s.ctx);
					log("session " + s.ctx + " ended");
				} else if (type.equals("event"))
					event(s, c, out, commands);
				else if (type.equals("updateDataViewToDataSource"))
					copied(c, commands);
			}
		if (commands.length() > 0)
			out.append("<commands>").append(commands).append("</commands>");
		return OPEN + scramble(out.toString()) + CLOSE;
	}

	/** Runs the program's rules for an event of the client; without a rule a close closes the task */
	void event(Session s, Element c, StringBuilder out, StringBuilder commands) throws Exception {
		TaskState ts = s.tasks.get(c.getAttribute("taskid"));
		if (ts == null)
			return;
		String event = c.getAttribute("event");
		boolean matched = false;
		for (Element rule : children(ts.program, "on"))
			if (rule.getAttribute("event").equals(event) && matches(rule, "ctrl", c.getAttribute("ctrl"))
					&& matches(rule, "menu", c.getAttribute("menuUid")) && matches(rule, "task", ts.task.getAttribute("name"))) {
				matched = true;
				for (Element action : children(rule, null))
					act(s, ts, action, c, out, commands);
			}
		if (!matched && event.equals("close"))
			abort(s, ts, commands);
	}

	static boolean matches(Element rule, String attr, String value) {
		return !rule.hasAttribute(attr) || rule.getAttribute(attr).equals(value);
	}

	void act(Session s, TaskState ts, Element a, Element event, StringBuilder out, StringBuilder commands) throws Exception {
		Map<String, String> vals = new HashMap<>(ts.current());
		vals.put("val", event.getAttribute("val"));
		switch (a.getTagName()) {
		case "set": // a field of the current record, or a property of a control
			if (a.hasAttribute("fld")) {
				ts.current().put("f" + a.getAttribute("fld"), fill(a.getAttribute("val"), vals));
				out.append("<task taskid=\"").append(ts.id).append("\">");
				appendDataview(ts, out);
				out.append("</task>");
			} else
				out.append("<task taskid=\"").append(ts.id).append("\"><form><control id=\"").append(a.getAttribute("ctrl"))
						.append("\"><prop id=\"").append(a.getAttribute("prop")).append("\" val=\"")
						.append(esc(fill(a.getAttribute("val"), vals))).append("\"/></control></form></task>");
			break;
		case "add": // a new record, its fields from the current one
			Map<String, String> rec = new HashMap<>();
			for (Element f : children(a, "fld"))
				rec.put("f" + f.getAttribute("id"), fill(f.getAttribute("val"), vals));
			int last = 0;
			for (String k : ts.records.keySet())
				last = Math.max(last, Integer.parseInt(k));
			ts.records.put(ts.curr = String.valueOf(last + 1), rec);
			out.append("<task taskid=\"").append(ts.id).append("\">");
			appendDataview(ts, out);
			out.append("</task>");
			break;
		case "verify":
			commands.append("<command type=\"verify\" taskid=\"").append(ts.id).append("\" title=\"")
					.append(esc(fill(a.getAttribute("title"), vals))).append("\" text=\"").append(esc(fill(a.getAttribute("text"), vals)))
					.append("\" image=\"").append(a.hasAttribute("image") ? a.getAttribute("image") : "I").append("\"")
					.append(a.hasAttribute("display") ? " display=\"" + a.getAttribute("display") + "\"" : "").append("/>");
			break;
		case "open": { // another program, as a task of this one; its first record's fields from the args
			Element program = program(a.getAttribute("program"));
			if (program == null)
				throw new IllegalStateException("The program " + a.getAttribute("program") + " was not found");
			Map<String, String> args = new HashMap<>();
			for (Element f : children(a, "arg"))
				args.put("f" + f.getAttribute("fld"), fill(f.getAttribute("val"), vals));
			String id = open(s, program, ts.id, false, args, out, commands);
			commands.append("<command type=\"open\" taskid=\"").append(id).append("\"/>");
			break;
		}
		case "close":
			abort(s, ts, commands);
			break;
		case "file":
			make(a, vals);
			break;
		case "send": // top-level elements of the answer
			for (Element e : children(a, null))
				serialize(e, out, vals);
			break;
		case "command": // a command for the client ({taskid} = this task)
			vals.put("taskid", ts.id);
			serialize(a, commands, vals);
			break;
		default:
			throw new IllegalStateException("unknown action " + a.getTagName());
		}
	}

	/** A file the program makes: its elements filled from the values, with a newer time than the one before of its name */
	void make(Element file, Map<String, String> vals) throws Exception {
		StringBuilder xml = new StringBuilder();
		for (Element e : children(file, null))
			serialize(e, xml, vals);
		String name = file.getAttribute("name");
		made.put(name, xml.toString().getBytes(StandardCharsets.UTF_8));
		madeTimes.put(name, Math.max(System.currentTimeMillis() / 1000, madeTimes.getOrDefault(name, 0L) + 1));
	}

	/** A local view's records for a server data source (updateDataViewToDataSource): taken, and a message of what came */
	void copied(Element c, StringBuilder commands) throws Exception {
		List<String> recs = new ArrayList<>();
		for (Element r : children(parse(c.getTextContent()), "rec")) {
			List<String> vals = new ArrayList<>();
			for (int i = 0; i < r.getAttributes().getLength(); i++)
				if (r.getAttributes().item(i).getNodeName().matches("f\\d+"))
					vals.add(r.getAttributes().item(i).getNodeValue().trim());
			recs.add(String.join(" ", vals));
		}
		commands.append("<command type=\"result\" taskid=\"").append(c.getAttribute("taskid")).append("\" val=\"1\"/>")
				.append("<command type=\"verify\" taskid=\"").append(c.getAttribute("taskid")).append("\" title=\"")
				.append(esc(c.getAttribute("destDataSourceName"))).append("\" text=\"").append(esc(recs.size() + " records: " + String.join(", ", recs)))
				.append("\" image=\"I\"/>");
	}

	void abort(Session s, TaskState ts, StringBuilder commands) {
		commands.append("<command type=\"abort\" taskid=\"").append(ts.id).append("\"/>");
		for (TaskState t : new ArrayList<>(s.tasks.values()))
			if (t == ts || ts.id.equals(t.parent))
				s.tasks.remove(t.id);
	}

	/**
	 * Sends the tasks of a program (the first is its main task, the others its subforms) with the
	 * elements that come with them (menus, local data definitions) and its commands ({taskid} = its main task)
	 * @return the taskid of its main task
	 */
	String open(Session s, Element program, String parent, boolean mainprg, Map<String, String> args, StringBuilder out,
			StringBuilder commands) throws Exception {
		String mainId = null;
		for (Element e : children(program, null)) {
			if (e.getTagName().equals("on"))
				continue;
			if (e.getTagName().equals("commands")) {
				Map<String, String> vals = new HashMap<>();
				vals.put("taskid", mainId);
				for (Element c : children(e, null))
					serialize(c, commands, vals);
				continue;
			}
			if (e.getTagName().equals("file")) { // made once; a rule may make it again
				if (!made.containsKey(e.getAttribute("name")))
					make(e, new HashMap<>());
				continue;
			}
			if (e.getTagName().equals("cached")) { // a server file the client gets through its cache URL
				String name = e.getAttribute("file");
				out.append("<cachedFile filepath=\"").append(esc(name)).append("\" cacheUrl=\"").append(esc(cacheUrl(name))).append("\"/>");
				continue;
			}
			if (!e.getTagName().equals("task")) {
				serialize(e, out, new HashMap<>());
				continue;
			}
			TaskState ts = new TaskState();
			ts.id = String.valueOf(s.nextTaskId++);
			ts.parent = mainId != null ? mainId : parent;
			ts.program = program;
			ts.task = e;
			for (Element dv : children(e, "dataview"))
				readRecords(ts, dv);
			if (mainId == null) {
				mainId = ts.id;
				if (ts.records.isEmpty() && !args.isEmpty())
					ts.records.put(ts.curr = "1", new HashMap<>());
				ts.current().putAll(args);
			}
			s.tasks.put(ts.id, ts);
			if (ts.parent != null && program.getAttribute("cached").equals("Y")) {
				// the task comes from the client's cache (taskURL, its [: filled from refList); what depends on the values follows
				out.append("<taskURL val=\"").append(esc(cacheUrl(program.getAttribute("name") + ".task"))).append("\" refList=\";")
						.append(ts.id).append(';').append(ts.parent).append("\"></taskURL><task taskid=\"").append(ts.id).append("\"><form>");
				for (Element form : children(e, "form"))
					for (Element prop : children(form, "prop"))
						if (prop.getAttribute("val").contains("{"))
							serialize(prop, out, ts.current());
				out.append("</form>");
				appendDataview(ts, out);
				out.append("</task>");
				continue;
			}
			out.append("<task taskid=\"").append(ts.id).append("\"");
			if (mainprg && ts.parent == null)
				out.append(" mainprg=\"Y\"");
			if (ts.parent != null)
				out.append(" parent=\"").append(ts.parent).append("\"");
			appendAttributes(e, out, ts.current());
			out.append(">");
			for (Element c : children(e, null))
				if (c.getTagName().equals("dataview"))
					appendDataview(ts, out);
				else
					serialize(c, out, ts.current());
			out.append("</task>");
		}
		return mainId;
	}

	static void readRecords(TaskState ts, Element dv) {
		for (Element r : children(dv, "rec")) {
			Map<String, String> rec = new HashMap<>();
			for (int i = 0; i < r.getAttributes().getLength(); i++) {
				Node a = r.getAttributes().item(i);
				if (a.getNodeName().matches("f\\d+"))
					rec.put(a.getNodeName(), a.getNodeValue());
			}
			ts.records.put(r.getAttribute("id"), rec);
		}
		if (dv.hasAttribute("curr"))
			ts.curr = dv.getAttribute("curr");
		else if (ts.curr == null && !ts.records.isEmpty())
			ts.curr = ts.records.keySet().iterator().next();
	}

	static void appendDataview(TaskState ts, StringBuilder out) {
		out.append("<dataview curr=\"").append(ts.curr == null ? "" : ts.curr).append("\">");
		for (Map.Entry<String, Map<String, String>> r : ts.records.entrySet()) {
			out.append("<rec id=\"").append(r.getKey()).append("\"");
			for (Map.Entry<String, String> f : r.getValue().entrySet())
				if (f.getValue() != null)
					out.append(' ').append(f.getKey()).append("=\"").append(esc(f.getValue())).append("\"");
			out.append("/>");
		}
		out.append("</dataview>");
	}

	/** Writes the element as XML, its attribute values and text filled from the values */
	void serialize(Element e, StringBuilder out, Map<String, String> vals) throws Exception {
		out.append('<').append(e.getTagName());
		appendAttributes(e, out, vals);
		NodeList kids = e.getChildNodes();
		if (kids.getLength() == 0 && !e.getTagName().equals("taskURL")) {
			out.append("/>");
			return;
		}
		out.append('>');
		for (int i = 0; i < kids.getLength(); i++) {
			Node k = kids.item(i);
			if (k instanceof Element)
				serialize((Element) k, out, vals);
			else if (k.getNodeType() == Node.CDATA_SECTION_NODE)
				out.append("<![CDATA[").append(fill(k.getNodeValue(), vals)).append("]]>");
			else if (k.getNodeType() == Node.TEXT_NODE && !k.getNodeValue().trim().isEmpty())
				out.append(esc(fill(k.getNodeValue(), vals)));
		}
		out.append("</").append(e.getTagName()).append('>');
	}

	void appendAttributes(Element e, StringBuilder out, Map<String, String> vals) throws Exception {
		for (int i = 0; i < e.getAttributes().getLength(); i++) {
			Node a = e.getAttributes().item(i);
			out.append(' ').append(a.getNodeName()).append("=\"").append(esc(fill(a.getNodeValue(), vals))).append('"');
		}
	}

	/** Fills {fN} with the field's value, {port} with the server's port, {cache:NAME} with the file's cache URL */
	String fill(String text, Map<String, String> vals) throws Exception {
		Matcher m = TEMPLATE.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String key = m.group(1), v;
			if (key.equals("port"))
				v = String.valueOf(port);
			else if (key.equals("taskid") && vals.containsKey(key))
				v = vals.get(key);
			else if (key.startsWith("cache:"))
				v = cacheUrl(key.substring(6));
			else
				v = vals.getOrDefault(key, "").trim();
			m.appendReplacement(sb, Matcher.quoteReplacement(v));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	Element program(String name) throws Exception {
		if (name == null || !name.matches("\\w+"))
			return null;
		File f = new File(data, name + ".xml");
		if (!f.isFile())
			return null;
		Element program = parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
		program.setAttribute("name", name);
		return program;
	}

	/** The value of a session's RSA authentication cookie: computed from its context id and the server's secret */
	String rsaToken(long ctx) throws Exception {
		byte[] h = java.security.MessageDigest.getInstance("SHA-256").digest((ctx + ":" + rsaSecret).getBytes(StandardCharsets.UTF_8));
		return String.format("%064x", new java.math.BigInteger(1, h));
	}

	/** A client module of the version update (arguments=-A<RichClient file="NAME"/>): the client that gets them has the version */
	synchronized String module(Map<String, String> q) {
		Matcher m = Pattern.compile("-A<RichClient file=\"([\\w.]+)\"/>").matcher(q.get("arguments"));
		if (!m.matches() || version == null || !sessions.containsKey(Long.parseLong(q.getOrDefault("CTX", "0"))))
			return "<RIA_ERROR_RESPONSE>No client module " + q.get("arguments");
		updatedTo = version;
		log("  client module " + m.group(1) + " of version " + version);
		return "client module " + m.group(1) + " " + version + "\n";
	}

	// ---- cached files ----

	/** The cache URL of a file of the data folder (NAME.task: a program's task): its server path and its time (seconds, 16 digits) */
	String cacheUrl(String name) {
		if (made.containsKey(name))
			return "/" + REQUESTER + "?CACHE=" + name + "|" + String.format("%016d", madeTimes.get(name));
		File f = name.endsWith(".task") ? new File(data, name.replace(".task", ".xml")) : new File(data, "files/" + name);
		return "/" + REQUESTER + "?CACHE=" + name + "|" + String.format("%016d", f.lastModified() / 1000);
	}

	/** A CACHE= request: the Base64 of the DES-encrypted server path; the answer is the file, DES-encrypted */
	byte[] cached(String value) throws Exception {
		String name = new String(des(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(value)), StandardCharsets.UTF_8);
		Element program = name.endsWith(".task") ? program(name.substring(0, name.length() - 5)) : null;
		if (program != null) { // its task, [: for its taskid and parent, without the values of a run
			StringBuilder xml = new StringBuilder("<task taskid=\"[:\" parent=\"[:\"");
			Element task = children(program, "task").get(0);
			appendAttributes(task, xml, new HashMap<>());
			xml.append('>');
			for (Element c : children(task, null))
				if (!c.getTagName().equals("dataview"))
					serialize(c, xml, new HashMap<>());
			return des(Cipher.ENCRYPT_MODE, xml.append("</task>").toString().getBytes(StandardCharsets.UTF_8));
		}
		if (made.containsKey(name))
			return des(Cipher.ENCRYPT_MODE, made.get(name));
		File f = new File(data, "files/" + name);
		if (name.contains("..") || !f.isFile())
			return ("<RIA_ERROR_RESPONSE>The file " + name + " was not found").getBytes(StandardCharsets.UTF_8);
		return des(Cipher.ENCRYPT_MODE, Files.readAllBytes(f.toPath()));
	}

	/** DES/ECB with zero padding (a whole block of zeros when the data fills its blocks) */
	static byte[] des(int mode, byte[] bytes) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
		cipher.init(mode, new SecretKeySpec(CACHE_KEY, "DES"));
		if (mode == Cipher.ENCRYPT_MODE)
			return cipher.doFinal(Arrays.copyOf(bytes, (bytes.length / 8 + 1) * 8));
		byte[] plain = cipher.doFinal(bytes);
		int n = plain.length;
		while (n > 0 && plain[n - 1] == 0)
			n--;
		return Arrays.copyOf(plain, n);
	}

	void sendFile(HttpExchange ex, File f) throws Exception {
		if (!f.isFile() || f.getPath().contains("..")) {
			send(ex, new byte[0], null, 404);
			return;
		}
		SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		http.setTimeZone(TimeZone.getTimeZone("GMT"));
		String type = f.getName().endsWith(".html") ? "text/html; charset=UTF-8" : f.getName().endsWith(".png") ? "image/png" : "application/octet-stream";
		ex.getResponseHeaders().add("Content-Type", type);
		send(ex, Files.readAllBytes(f.toPath()), http.format(new Date(f.lastModified())));
	}

	// ---- plumbing ----

	static void send(HttpExchange ex, byte[] body, String lastModified) throws Exception {
		send(ex, body, lastModified, 200);
	}

	static void send(HttpExchange ex, byte[] body, String lastModified, int status) throws Exception {
		if (lastModified != null)
			ex.getResponseHeaders().add("Last-Modified", lastModified);
		boolean head = ex.getRequestMethod().equals("HEAD");
		ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
		if (!head && body.length > 0)
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
	}

	static Map<String, String> query(String raw) throws Exception {
		Map<String, String> q = new HashMap<>();
		if (raw != null)
			for (String p : raw.split("&")) {
				int eq = p.indexOf('=');
				if (eq > 0)
					q.put(p.substring(0, eq), URLDecoder.decode(p.substring(eq + 1), "UTF-8"));
			}
		return q;
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	/** The inside of <xml id="MGDATA">...</xml>, unscrambled */
	static String unwrap(String body) {
		int start = body.indexOf(OPEN), end = body.lastIndexOf(CLOSE);
		if (start < 0 || end < start)
			return "";
		String inner = body.substring(start + OPEN.length(), end);
		return !inner.isEmpty() && Character.isDigit(inner.charAt(0)) ? unscramble(inner) : inner;
	}

	/** The client's scrambling: a digit k (2 + length mod 7), then the characters read column by column in rows of k */
	static String scramble(String m) {
		if (m.isEmpty())
			return m;
		int k = 2 + m.length() % 7;
		StringBuilder sb = new StringBuilder().append((char) ('0' + k));
		for (int col = 0; col < k; col++)
			for (int i = col; i < m.length(); i += k)
				sb.append(m.charAt(i));
		return sb.toString();
	}

	static String unscramble(String s) {
		int k = s.charAt(0) - '0', n = s.length() - 1, pos = 1;
		char[] m = new char[n];
		for (int col = 0; col < k; col++)
			for (int i = col; i < n; i += k)
				m[i] = s.charAt(pos++);
		return new String(m);
	}

	static Element parse(String xml) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setCoalescing(false);
		return f.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
	}

	static List<Element> children(Element e, String name) {
		List<Element> list = new ArrayList<>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (name == null || ((Element) n).getTagName().equals(name)))
				list.add((Element) n);
		return list;
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}
}

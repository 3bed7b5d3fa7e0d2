/*
 * Talks to the server over HTTP for the session. StartSession opens it with context 0 and reads
 * the new context id from the response's session element. execute then sends each later request
 * with that id and a rising session counter. Every response passes through send, which rejects
 * HTML pages and unscrambles the payload. It then goes through processResponse, which runs its
 * commands and any queued unframed commands, then commits or rolls back the application sources.
 * The getContent overloads share one error handling, turning HttpManager's error flag into a
 * ServerError.
 */
package com.torrazo.richclient.remote;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.util.Xml;

import com.prirara.java.elemnts.RefObject;
import com.torrazo.MgArrayList;
import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.CommandsProcessorBase;
import com.torrazo.richclient.CommandsTable;
import com.torrazo.richclient.commands.IClientCommand;
import com.torrazo.richclient.http.HttpManager;
import com.torrazo.richclient.http.client.HttpUtility;
import com.torrazo.richclient.local.LocalCommandsProcessor;
import com.torrazo.richclient.rt.IResultValue;
import com.torrazo.richclient.sources.ApplicationSourcesManager;
import com.torrazo.richclient.tasks.MGDataCollection;
import com.torrazo.util.Logger;
import com.torrazo.util.XMLConstants;
import com.torrazo.util.Xml.XmlParser;

/**
 * The session with the server: each request posts the tasks' changes and the client commands,
 * and the commands of the response are run (see docs/protocol.md, "Session and commands")
 */
public class RemoteCommandsProcessor extends CommandsProcessorBase {
	/**
	 * Every request body is the XML message encoded as UTF-8, matching the bytes send produces.
	 */
	private static final String REQUEST_CONTENT_TYPE = "text/xml; charset=UTF-8";
	private static final String RIA_PARAMS = "?RICHCLIENT=Y&USEV24RIAERRORFORMAT=Y&UTF8TRANS=Y";
	/**
	 * Matches a self-closing session element; StartSession takes the first match and cuts it out
	 * of the response.
	 */
	private static final Pattern SESSION_ELEMENT = Pattern.compile("<session\\s[^>]*/>");

	/**
	 * Created on first getInstance; resetInstance drops it, so the next call builds a new
	 * processor with empty maps.
	 */
	private static RemoteCommandsProcessor _instance;

	private HashMap<String, String> _serverFilesToClientFiles = new HashMap<String, String>();
	private ServerFileToClientExecutionHelper _serverFileToClientHelper = new ServerFileToClientExecutionHelper();

	public static synchronized RemoteCommandsProcessor getInstance() {
		if (_instance == null)
			_instance = new RemoteCommandsProcessor();
		return _instance;
	}

	public static void resetInstance() {
		_instance = null;
	}

	/**
	 * Checks that the requester answers
	 * 
	 * @return true when it answered with no error
	 */
	public static boolean echoWebRequester(String url, boolean allowRetry) throws Exception {
		RefObject<Boolean> isError = new RefObject<Boolean>(false);
		// Adds ECHO=Y to the usual parameters; the answer's content is not checked, only that it
		// is present and not flagged as an error.
		byte[] response = HttpManager.GetInstance().getContent(url + RIA_PARAMS + "&ECHO=Y", null, null, false, allowRetry, isError);
		return response != null && !isError.argvalue;
	}

	/**
	 * The map from server file names to their cache URLs (the server's &lt;cachedFile&gt; elements)
	 */
	public HashMap<String, String> getServerFilesToClientFiles() {
		return _serverFilesToClientFiles;
	}

	public ServerFileToClientExecutionHelper getServerFileToClientHelper() {
		return _serverFileToClientHelper;
	}

	/**
	 * Opens the session: the first request names the application and the program; the response
	 * gives the context id and the main program
	 */
	@Override
	public boolean StartSession() throws Exception {
		ClientManager clientManager = ClientManager.getInstance();
		updateServerUrl();

		// CTX=0 because no context exists yet; the counter is advanced for every request,
		// including this one.
		StringBuilder url = new StringBuilder(_serverUrl).append(RIA_PARAMS).append("&CTX=0&SESSION=").append(IncrementSessionCounter());
		appendParam(url, "APPNAME", clientManager.getAppName());
		appendParam(url, "PRGNAME", clientManager.getPrgName());
		appendParam(url, "ARGUMENTS", clientManager.getPrgArgs());
		appendParam(url, "CTXGROUP", clientManager.getCtxGroup());
		appendParam(url, "LOCALID", clientManager.getLocalID());

		// The first request is prepared with false, the same flag execute passes for every
		// instruction except TASKS_AND_COMMANDS.
		String response = send(url.toString(), clientManager.prepareRequest(false));

		Matcher session = SESSION_ELEMENT.matcher(response);
		if (!session.find())
			throw new ServerError("The server did not open a session");
		String sessionTag = session.group();
		// The session element is removed before the rest goes to processResponse, so the response
		// parser never meets it.
		response = response.substring(0, session.start()) + response.substring(session.end());

		// Drops the element name and the closing '/>' and splits the attributes on quotes.
		ArrayList<String> tokens = XmlParser.getTokens(sessionTag.substring("<session".length(), sessionTag.length() - 2), "\"");
		String version = null;
		// Tokens are read as name/value pairs, and the i + 1 bound ignores a trailing unpaired
		// token; a ctx value that is not a number makes Long.parseLong throw, so the session does
		// not start.
		for (int i = 0; i + 1 < tokens.size(); i += 2) {
			if (tokens.get(i).equals("ctx"))
				clientManager.setContextID(Long.parseLong(tokens.get(i + 1)));
			else if (tokens.get(i).equals("version"))
				version = tokens.get(i + 1);
		}

		// When the server reports a version the client must update to, the update and restart
		// replace running the response: nothing is processed or committed, and the caller gets
		// false.
		if (version != null && clientManager.versionUpdateRequired(version)) {
			Logger.getInstance().writeServerToLog("Updating the client to version " + version);
			clientManager.versionUpdate();
			clientManager.restartAbortedProcess();
			return false;
		}

		// Runs the response with the session element already removed; the same stripped text is
		// what an offline-capable application saves below.
		processResponse(response, null);
		// an application that runs offline keeps its startup for a start without the server
		if (clientManager.getHostsOfflineApplication())
			LocalCommandsProcessor.getInstance().saveStartupResponse(response);
		return true;
	}

	/**
	 * Leaves out a parameter whose value is null or empty and URL-encodes the rest as UTF-8, so a
	 * name containing spaces or '&' cannot split the query.
	 */
	private static void appendParam(StringBuilder url, String name, String value) {
		if (value != null && value.length() > 0)
			url.append('&').append(name).append('=').append(HttpUtility.UrlEncode(value, Xml.Encoding.UTF_8));
	}

	@Override
	public void execute(SendingInstruction sendingInstruction, SessionStage sessionStage, IResultValue res) throws Exception {
		// Nothing to send means no request at all, so the session counter is not advanced either.
		if (sendingInstruction == SendingInstruction.NO_TASKS_OR_COMMANDS)
			return;

		ClientManager clientManager = ClientManager.getInstance();
		// Relies on the context id that StartSession stored in ClientManager.
		String url = _serverUrl + RIA_PARAMS + "&CTX=" + clientManager.getContextID() + "&SESSION=" + IncrementSessionCounter();
		String response = send(url, clientManager.prepareRequest(sendingInstruction == SendingInstruction.TASKS_AND_COMMANDS));

		processResponse(response, res);
	}

	/**
	 * Runs the response; the application sources it read are committed when it succeeded, and
	 * rolled back when it failed
	 */
	private void processResponse(String response, IResultValue res) throws Exception {
		// The response's commands and the unframed commands they leave both run inside the try, so
		// a failure in either rolls back the sources before the exception goes on to the caller.
		try {
			ClientManager.getInstance().processResponse(response, MGDataCollection.getInstance().getcurrMgdID(), null, res);
			runUnframedCommands(res);
		} catch (Exception e) {
			ApplicationSourcesManager.getInstance().rollBack();
			throw e;
		}
		// Commits only after everything ran without throwing.
		ApplicationSourcesManager.getInstance().commit();
	}

	/**
	 * Posts a request
	 * 
	 * @return the response, unscrambled
	 * @throws ServerError
	 *             for an error response of the server or an HTML page
	 */
	private String send(String url, String request) throws Exception {
		Logger.getInstance().writeServerMessagesToLog("MESSAGE TO SERVER: " + request);
		byte[] bytes = getContent(url, request.getBytes("UTF-8"), REQUEST_CONTENT_TYPE, false);
		// A null body becomes an empty string, which passes both checks below unchanged and is
		// returned as it is.
		String response = bytes == null ? "" : new String(bytes, "UTF-8");

		// Compares the first five characters, ignoring case, after trimming, so ' <html>' is
		// caught too; the whole page text becomes the error message.
		if (response.trim().regionMatches(true, 0, "<HTML", 0, 5))
			throw new ServerError(response.trim());

		int start = response.indexOf(XMLConstants.MG_TAG_OPEN);
		int end = response.lastIndexOf(XMLConstants.MG_TAG_XML_END_TAGGED);
		// Only the text between the first opening tag and the last end tag is looked at; it is
		// unscrambled when it starts with a digit, and any other payload passes unchanged.
		if (start != -1 && end > start) {
			start += XMLConstants.MG_TAG_OPEN.length();
			String inner = response.substring(start, end);
			if (inner.length() > 0 && Character.isDigit(inner.charAt(0)))
				response = XMLConstants.MG_TAG_OPEN + UnScramble(inner) + XMLConstants.MG_TAG_XML_END_TAGGED;
		}
		// Logs the text after unscrambling, so the log shows readable XML.
		Logger.getInstance().writeServerMessagesToLog("MESSAGE FROM SERVER: " + response);
		return response;
	}

	/**
	 * Runs the commands that came after a blocking command, now that it was handled
	 */
	private void runUnframedCommands(IResultValue res) throws Exception {
		// Executing the commands can queue new unframed commands, so the list is drained in rounds
		// until a round ends with none left.
		MgArrayList unframedCmds = ClientManager.getInstance().getUnframedCmds();
		while (unframedCmds.size() > 0) {
			CommandsTable cmds = MGDataCollection.getInstance().getCurrMGData().getCmdsToClient();
			for (int i = 0; i < unframedCmds.size(); i++)
				cmds.add((IClientCommand) unframedCmds.get(i));
			// Cleared before execute, so anything queued during execute belongs to the next round
			// and is not run twice.
			unframedCmds.clear();
			cmds.execute(res);
		}
	}

	@Override
	public byte[] getContent(String url, boolean decrypt) throws Exception {
		return getContent(url, null, null, decrypt);
	}

	public byte[] getContent(String url, byte[] content, String contentType, boolean decrypt) throws Exception {
		RefObject<Boolean> isError = new RefObject<Boolean>(false);
		// Retry is always allowed here; an error flag turns the body into a thrown ServerError
		// instead of a return value.
		byte[] response = HttpManager.GetInstance().getContent(absoluteUrl(url), content, contentType, decrypt, true, isError);
		if (isError.argvalue)
			throw serverError(response);
		return response;
	}

	public byte[] getContent(String url, byte[] content, String contentType, boolean decrypt, boolean writeToCache,
			RefObject<Boolean> readFromCache) throws Exception {
		RefObject<Boolean> isError = new RefObject<Boolean>(false);
		// Same handling as above, with the cache flags passed through unchanged.
		byte[] response = HttpManager.GetInstance().GetContent(absoluteUrl(url), content, contentType, decrypt, true, writeToCache,
				readFromCache, isError);
		if (isError.argvalue)
			throw serverError(response);
		return response;
	}

	/**
	 * @return the URL, with the server's protocol and host before a URL relative to the server
	 */
	private static String absoluteUrl(String url) {
		if (url.startsWith("/"))
			return ClientManager.getInstance().getProtocol() + "://" + ClientManager.getInstance().getServer() + url;
		return url;
	}

	/**
	 * @return the error of an error response: its ServerError code when it is a number, else its
	 *         text
	 */
	private static ServerError serverError(byte[] errorResponse) throws Exception {
		// Example: a body of ' 12 ' trims to '12' and gives a ServerError with code 12; 'Session
		// expired' is not a number and gives one with text only; a null body gives an empty text.
		String text = errorResponse == null ? "" : new String(errorResponse, "UTF-8").trim();
		try {
			return new ServerError(text, Integer.parseInt(text));
		} catch (NumberFormatException e) {
			return new ServerError(text);
		}
	}

	/**
	 * Writes the recent network activities to the log (the client has no tray icon to show them
	 * in)
	 */
	public void updateRecentNetworkActivitiesTooltip() {
		Logger.getInstance().writeServerToLog("Recent network activities: " + HttpManager.GetInstance().getRecentNetworkActivities());
	}
}

/*
 * Runs the client in a remote session against a local HTTP server that serves cached files by
 * path, feeding it responses whose DBHS element gives a repository URL instead of inline
 * definitions. respond writes a table definition and a repository into the map the server reads,
 * processes a response pointing at them, commits the application sources and returns the new task.
 * The version put into the CACHE parameter is what tells one repository from the next, so a second
 * respond with a new version and table name drives the table rename. ClientManager,
 * MGDataCollection and the command processors are singletons, so setUp resets the task collection
 * and forces the session status before every test.
 */
package com.torrazo.richclient.local.application.DataSources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.CommandsProcessorBase;
import com.torrazo.richclient.CommandsProcessorManager;
import com.torrazo.richclient.commands.ClientToServer.DataViewOutputCommand;
import com.torrazo.richclient.commands.ClientToServer.RefreshEventCommand;
import com.torrazo.richclient.commands.ClientToServer.UpdateDataViewToDataSourceEventCommand;
import com.torrazo.richclient.http.LocalHttpServer;
import com.torrazo.richclient.local.data.gateways.commands.GatewayCommandsFactory;
import com.torrazo.richclient.local.data.gatewaytypes.data.DataSourceId;
import com.torrazo.richclient.remote.RemoteCommandsProcessor;
import com.torrazo.richclient.remote.ServerError;
import com.torrazo.richclient.sources.ApplicationSourcesManager;
import com.torrazo.richclient.tasks.MGData;
import com.torrazo.richclient.tasks.MGDataCollection;
import com.torrazo.richclient.tasks.Task;
import com.torrazo.richclient.util.ReturnResult;
import com.torrazo.util.Enums;
import com.torrazo.util.MsgInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Data source definitions read from the repository file that the server names, in a remote
 * session: a new repository converts the local tables.
 */
@RunWith(RobolectricTestRunner.class)
public class DataSourceDefinitionManagerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private LocalHttpServer server;
	/**
	 * Path-to-content map served under the requester path; respond overwrites entries here, so
	 * each response reads the files of its own version.
	 */
	private final Map<String, String> files = new HashMap<String, String>();
	/**
	 * A fresh SQLite file per test; the response's Databases element binds the localdb database to
	 * it.
	 */
	private String dbFile;

	@Before
	public void setUp() throws Exception {
		server = new LocalHttpServer(0);
		server.serveCachedFiles("/MGrqispi.dll", files);
		LocalHttpServer.setUpClient("appname=LocalTest", "requester=MGrqispi.dll");
		// The session status is a private static field, set by reflection; set(null, ...) works
		// only because it is static.
		Field sessionStatus = CommandsProcessorManager.class.getDeclaredField("_sessionStatus");
		sessionStatus.setAccessible(true);
		sessionStatus.set(null, CommandsProcessorManager.SessionStatusEnum.REMOTE);
		// Each test starts with an empty task collection holding one MGData at index 0, so tasks
		// from an earlier test's responses can't be found by id.
		MGDataCollection.resetInstance();
		MGDataCollection.getInstance().addMGData(new MGData(0, null, false), 0, true);
		dbFile = folder.newFile("local.db").getAbsolutePath();
	}

	@After
	public void tearDown() {
		// The client setup is undone before the server it points at is stopped.
		LocalHttpServer.tearDownClient();
		server.stop();
	}

	/**
	 * The CACHE value is the path, a '|' and the time: cacheUrl("db/Repository.xml", 100) gives
	 * the server URL ending in "/MGrqispi.dll?CTX=1&CACHE=db/Repository.xml|100".
	 */
	private String cacheUrl(String path, int time) {
		return server.url("/MGrqispi.dll?CTX=1&CACHE=" + path + "|" + time);
	}

	/**
	 * A response whose data sources are in the repository of that version; the table of the
	 * PEOPLE data source is called tableName there.
	 */
	private Task respond(int version, String tableName, String taskId) throws Exception {
		// Table definition: numeric ID of 9 digits, alpha NAME of 10, and a unique key on ID, the
		// order that later refreshes follow.
		files.put("db/" + tableName + ".xml", "<DBH ctl_idx=\"0\" isn=\"1\" name=\"" + tableName + "\" database=\"LOCALDB\" posisn=\"1\">"
				+ "<fld isn=\"1\" name=\"ID\" attr=\"N\" storage=\"3\" length=\"9\" whole=\"9\"/><fld isn=\"2\" name=\"NAME\" attr=\"A\" storage=\"1\" length=\"10\"/>"
				+ "<key isn=\"1\" unique=\"Y\"><seg fld=\"1\"/></key></DBH>");
		// The repository lists data source isn 1 under the given table name and points at its
		// definition; '&' is written as &amp; because the URL sits inside an XML attribute.
		files.put("db/Repository.xml", "<repository><dbhDataId ctl_idx=\"0\" isn=\"1\" name=\"" + tableName + "\" database=\"LOCALDB\" path=\""
				+ cacheUrl("db/" + tableName + ".xml", version).replace("&", "&amp;") + "\"/></repository>");
		// The response binds localdb to the temp file, names the repository URL, then lists real
		// indexes and a task on data source 1; the task is only found afterwards if processing
		// went on past the DBHS element.
		ClientManager.getInstance().processResponse("<xml id=\"MGDATA\"><Databases><database name=\"localdb\" location=\"" + dbFile + "\"/></Databases>"
				+ "<DBHS><dbhDataIdsUrl val=\"" + cacheUrl("db/Repository.xml", version).replace("&", "&amp;") + "\"/></DBHS>"
				+ "<dbhRealIdxs val=\"0,1,0,1;0,2,0,9\"/><task taskid=\"" + taskId + "\" ctl_idx=\"0\" IsOffline=\"Y\" dbh=\"1\">"
				+ "<fld id=\"0\" var_name=\"Id\" dataType=\"N\" size=\"9\"/><fld id=\"1\" var_name=\"Name\" dataType=\"A\" size=\"10\"/></task></xml>", 0, null, null);
		ApplicationSourcesManager.getInstance().commit();
		return MGDataCollection.getInstance().GetTaskByID(taskId);
	}

	@Test
	public void repositoryFromUrlDefinesTheDataSourcesAndItsChangeRenamesTheTable() throws Exception {
		// First repository, version 100, names the table PEOPLE and creates task 1.
		Task task = respond(100, "PEOPLE", "1");
		DataSourceDefinitionManager manager = ClientManager.getInstance().getLocalManager().getApplicationDefinitions().getDataSourceDefinitionManager();
		// DataSourceId(0, 1) matches ctl_idx 0 and isn 1 of the repository entry.
		assertEquals("PEOPLE", manager.getDataSourceDefinition(new DataSourceId(0, 1)).getName());
		// the elements after the definitions are read too (the real indexes, the task)
		assertTrue(task.getDataviewManager().execute(new UpdateDataViewToDataSourceEventCommand("1", "Id,Name", 1, "PEOPLE", "ID,NAME",
				"<dataview><rec id=\"1\" f0=\"1\" f1=\"Ann\"/><rec id=\"2\" f0=\"2\" f1=\"Bob\"/></dataview>")).getSuccess());

		// the next repository calls the table PERSONS: the table is renamed with its rows
		task = respond(200, "PERSONS", "2");
		// Version 200 names the table PERSONS; the same data source id now carries the new name.
		assertEquals("PERSONS", manager.getDataSourceDefinition(new DataSourceId(0, 1)).getName());
		// The old name no longer exists as a table once the repository change has been applied.
		assertFalse(GatewayCommandsFactory.createFileExistCommand("PEOPLE", manager.getDataSourceDefinition(new DataSourceId(0, 1)),
				ClientManager.getInstance().getLocalManager()).execute().getSuccess());
		// Task 2 reads data source 1 as well, so fetching both rows copied under the old name
		// shows the rows moved with the rename.
		assertTrue(task.getDataviewManager().execute(new RefreshEventCommand("2", Enums.ViewRefreshMode.FIRST_RECORD, 0, 0, false)).getSuccess());
		assertEquals(2, task.DataView().getSize());
		// Index 1 is the second record in ID order (1 Ann, 2 Bob); field 1 is the Name variable.
		assertEquals("Bob", task.DataView().getRecByIdx(1).getFieldValue(1));
	}

	@Test
	public void repositoryThatCannotBeReadFailsTheResponse() throws Exception {
		try {
			// Missing.xml was never put in the map, so reading the repository fails and
			// processResponse throws ServerError naming that path.
			ClientManager.getInstance().processResponse("<xml id=\"MGDATA\"><DBHS><dbhDataIdsUrl val=\""
					+ cacheUrl("db/Missing.xml", 100).replace("&", "&amp;") + "\"/></DBHS></xml>", 0, null, null);
			// Reached only if processResponse returned without throwing.
			fail();
		} catch (ServerError e) {
			// the failure reaches the caller
			assertTrue(e.getMessage().contains("db/Missing.xml"));
		}
	}

	@Test
	public void localViewIsSentToAServerDataSource() throws Exception {
		Task task = respond(100, "PEOPLE", "1");
		task.getDataviewManager().execute(new UpdateDataViewToDataSourceEventCommand("1", "Id,Name", 1, "PEOPLE", "ID,NAME",
				"<dataview><rec id=\"1\" f0=\"1\" f1=\"Ann\"/><rec id=\"2\" f0=\"2\" f1=\"Bob\"/></dataview>"));
		// A one-element array, because the lambda can only capture an effectively final local but
		// must see the value the test changes later.
		final String[] answer = { "1" };
		// Every request to the requester gets a result command for task 1 whose val is answer[0];
		// the assertions below show "1" taken as success and "0" as a refusal.
		server.on("/MGrqispi.dll", (exchange, request) -> LocalHttpServer.send(exchange, 200,
				("<xml id=\"MGDATA\"><commands><command type=\"result\" taskid=\"1\" val=\"" + answer[0] + "\"/></commands></xml>").getBytes("UTF-8")));
		// Commands to the server now go to the local server, not to whatever URL setUpClient gave.
		RemoteCommandsProcessor.getInstance().updateServerUrl(server.url("/MGrqispi.dll"));

		// data source 2 is on the server: the view's records go there, only the chosen variable is sent
		assertTrue(task.getDataviewManager().execute(new DataViewOutputCommand("1", 0, "Name", 2, "TOWNS", "TOWN")).getSuccess());
		// The payload of the last request sits between the first '>' and the final </xml>;
		// UnScramble recovers the text before the names are looked for.
		String sent = new String(server.requests.get(server.requests.size() - 1).body, "UTF-8");
		sent = CommandsProcessorBase.UnScramble(sent.substring(sent.indexOf('>') + 1, sent.lastIndexOf("</xml>")));
		assertTrue(sent, sent.contains("Ann") && sent.contains("Bob"));

		// the server refuses the update
		answer[0] = "0";
		ReturnResult result = task.getDataviewManager().execute(new DataViewOutputCommand("1", 0, "Name", 2, "TOWNS", "TOWN"));
		// A refusal from the server is reported with the same message id as a failed local copy.
		assertEquals(MsgInterface.STR_DATAVIEW_TO_DATASOURCE_OPERATION_FAILED, result.GetErrorId());
	}
}

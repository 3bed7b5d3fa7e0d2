/*
 * Drives an offline task's dataview commands through its LocalDataviewManager on a real SQLite
 * file from the temporary folder. setUp processes one response defining two databases, the PEOPLE
 * and TOWNS data sources and task 1 on PEOPLE; helpers copy records into PEOPLE with
 * UpdateDataViewToDataSourceEventCommand and read the task's DataView back as trimmed names. Tests
 * needing another task process a further response and reassign the task field, so run always goes
 * to the latest task. The conversion tests write an old repository into the cache and run
 * DataSourceConverter against a new one directly.
 */
package com.torrazo.richclient.local.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.quavatia.myact.GlobalClass;
import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.CommandsProcessorBase;
import com.torrazo.richclient.cache.CacheUtils;
import com.torrazo.richclient.cache.PersistentOnlyCacheManager;
import com.torrazo.richclient.commands.ClientToServer.DataViewOutputCommand;
import com.torrazo.richclient.commands.ClientToServer.DataviewCommand;
import com.torrazo.richclient.commands.ClientToServer.LocateQueryEventCommand;
import com.torrazo.richclient.commands.ClientToServer.RefreshEventCommand;
import com.torrazo.richclient.commands.ClientToServer.SubformRefreshEventCommand;
import com.torrazo.richclient.commands.ClientToServer.UpdateDataViewToDataSourceEventCommand;
import com.torrazo.richclient.commands.IClientCommand;
import com.torrazo.richclient.data.DataView;
import com.torrazo.richclient.data.Record;
import com.torrazo.richclient.local.LocalCommandsProcessor;
import com.torrazo.richclient.local.application.ApplicationDefinitions;
import com.torrazo.richclient.local.application.DataSources.Converter.DataSourceConversionFailedException;
import com.torrazo.richclient.local.application.DataSources.Converter.DataSourceConverter;
import com.torrazo.richclient.local.application.DataSources.DataSourceDefinitionManager;
import com.torrazo.richclient.local.data.commands.LocalDataViewFetcherCommand;
import com.torrazo.richclient.local.data.gateways.commands.GatewayCommandsFactory;
import com.torrazo.richclient.local.data.gatewaytypes.GatewayErrorCode;
import com.torrazo.richclient.local.data.gatewaytypes.data.DataSourceDefinition;
import com.torrazo.richclient.local.data.gatewaytypes.data.DataSourceId;
import com.torrazo.richclient.sources.ApplicationSourcesManager;
import com.torrazo.richclient.tasks.MGData;
import com.torrazo.richclient.tasks.MGDataCollection;
import com.torrazo.richclient.tasks.RemoteTaskService;
import com.torrazo.richclient.tasks.Sort;
import com.torrazo.richclient.tasks.Task;
import com.torrazo.richclient.tasks.TaskServiceBase;
import com.torrazo.richclient.util.HandleFiles;
import com.torrazo.richclient.util.ReturnResult;
import com.torrazo.unipaas.gui.low.GUIMainClass;
import com.torrazo.util.Enums;
import com.torrazo.util.MsgInterface;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An offline task's dataview commands as its LocalDataviewManager runs them, on a real SQLite file;
 * the definitions come in a server response.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalDataviewManagerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Static so it keeps counting across the instances JUnit creates per test method, giving DB1,
	 * DB2 and so on.
	 */
	static int dbCount;
	String db;
	Task task;

	/**
	 * Shared PEOPLE layout: numeric ID of 9 digits, nullable alpha NAME of 10, unique key on ID;
	 * the failed-query test reuses it and appends a column.
	 */
	static final String FIELDS = "<fld isn=\"1\" name=\"ID\" attr=\"N\" storage=\"3\" length=\"9\" whole=\"9\"/>"
			+ "<fld isn=\"2\" name=\"NAME\" attr=\"A\" storage=\"1\" length=\"10\" nullallowed=\"Y\"/>"
			+ "<key isn=\"1\" unique=\"Y\"><seg fld=\"1\"/></key>";

	@Before
	public void setUp() throws Exception {
		// An activity is made the active window, and the GUI singleton, which keeps its state
		// between tests, is initialised only the first time.
		GlobalClass.GetApp().ActiveWindow = Robolectric.buildActivity(Activity.class).setup().get();
		if (!GUIMainClass.GUIMain.getInstance().Initialized())
			GUIMainClass.GUIMain.getInstance().init();
		MGDataCollection.resetInstance();
		MGDataCollection.getInstance().addMGData(new MGData(0, null, false), 0, true);
		// a database name of its own per test: the gateway keeps its connections by name
		db = "DB" + (++dbCount);
		// The database "other" is only declared, never opened; its dbtype 1 is checked by the
		// definitions test.
		respond("<Databases><database name=\"" + db + "\" location=\"" + folder.newFile("local.db").getAbsolutePath()
				+ "\"/><database name=\"other\" location=\"other.db\" dbtype=\"1\"/></Databases>"
				+ "<DBHS><DBH ctl_idx=\"0\" isn=\"1\" name=\"PEOPLE\" database=\"" + db + "\" posisn=\"1\">" + FIELDS + "</DBH>"
				+ "<DBH ctl_idx=\"0\" isn=\"2\" name=\"TOWNS\" database=\"" + db + "\" posisn=\"1\"><fld isn=\"1\" name=\"TOWN\" attr=\"A\" storage=\"1\" length=\"10\"/></DBH></DBHS>"
				+ "<dbhRealIdxs val=\"0,1,0,1;0,2,0,2\"/>"
				+ "<task taskid=\"1\" ctl_idx=\"0\" mainprg=\"Y\" name=\"People\" IsOffline=\"Y\" dbh=\"1\">"
				+ "<fld id=\"0\" var_name=\"Id\" dataType=\"N\" size=\"9\"/><fld id=\"1\" var_name=\"Name\" dataType=\"A\" size=\"10\"/></task>");
		// The task is found only if the whole response, including the elements after DBHS, was
		// read.
		task = MGDataCollection.getInstance().GetTaskByID("1");
	}

	static void respond(String xml) throws Exception {
		ClientManager.getInstance().processResponse("<xml id=\"MGDATA\">" + xml + "</xml>", 0, null, null);
	}

	/**
	 * Goes through the task field, so after a test reassigns task the command reaches that task's
	 * dataview manager.
	 */
	ReturnResult run(IClientCommand command) throws Exception {
		return task.getDataviewManager().execute(command);
	}

	/**
	 * Copies into data source 1, PEOPLE: columns lists the table columns matched to the task
	 * variables Id,Name, and each rec gives an id with f0 and f1 values.
	 */
	ReturnResult copyToPeople(String columns, String records) throws Exception {
		return run(new UpdateDataViewToDataSourceEventCommand("1", "Id,Name", 1, "PEOPLE", columns, "<dataview>" + records + "</dataview>"));
	}

	/**
	 * Values are trimmed so a NAME padded to its size of 10 still compares equal to the bare name.
	 */
	List<String> names() {
		DataView dataView = task.DataView();
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < dataView.getSize(); i++)
			names.add(dataView.getRecByIdx(i).getFieldValue(1).trim());
		return names;
	}

	String currentName() {
		return task.DataView().getCurrRec().getFieldValue(1).trim();
	}

	/**
	 * Four records inserted with IDs 3, 1, 2, 4, out of key order, so the refresh has to sort by
	 * the unique ID key to give Ann, Bob, Carl, Dora.
	 */
	void fillPeople() throws Exception {
		assertTrue(copyToPeople("ID,NAME", "<rec id=\"1\" f0=\"3\" f1=\"Carl\"/><rec id=\"2\" f0=\"1\" f1=\"Ann\"/><rec id=\"3\" f0=\"2\" f1=\"Bob\"/>"
				+ "<rec id=\"4\" f0=\"4\" f1=\"Dora\"/>").getSuccess());
		assertTrue(run(new RefreshEventCommand("1", Enums.ViewRefreshMode.FIRST_RECORD, 0, 0, false)).getSuccess());
	}

	@Test
	public void definitionsOfAResponseAreAllRead() throws Exception {
		ApplicationDefinitions definitions = ClientManager.getInstance().getLocalManager().getApplicationDefinitions();
		// adjacent definitions: none is skipped, and the elements after them are still read
		assertNotNull(definitions.getDatabaseDefinitionsManager().getDatabaseDefinitionByName(db));
		// Declared as "other" but found by "OTHER": the name lookup here doesn't depend on case.
		assertEquals(1, definitions.getDatabaseDefinitionsManager().getDatabaseDefinitionByName("OTHER").getDatabaseType());
		DataSourceDefinition people = definitions.getDataSourceDefinitionManager().getDataSourceDefinition(new DataSourceId(0, 1));
		assertEquals("PEOPLE", people.getName());
		assertEquals(2, people.Fields.size());
		// posisn="1" gives PEOPLE a position key; without one the expression yields null and the
		// assertion fails.
		assertEquals("NAME", people.getPositionKey() == null ? null : people.Fields.get(1).getName());
		// The overload taking ctl_idx and isn finds the same kind of definition as the
		// DataSourceId form.
		assertEquals("TOWNS", definitions.getDataSourceDefinitionManager().getDataSourceDefinition(0, 2).getName());
		assertNotNull(task);
		assertTrue(task.getDataviewManager() instanceof LocalDataviewManager);
	}

	@Test
	public void serverRecordsAreCopiedThenFetchedInKeyOrder() throws Exception {
		fillPeople();
		assertEquals(Arrays.asList("Ann", "Bob", "Carl", "Dora"), names());
		// A FIRST_RECORD refresh leaves the first record in key order current.
		assertEquals("Ann", currentName());

		// the table exists now: a record whose unique key is there updates it, a new one is inserted
		assertTrue(copyToPeople("ID,NAME", "<rec id=\"1\" f0=\"2\" f1=\"Bobby\"/><rec id=\"2\" f0=\"5\" f1=\"Eve\"/>").getSuccess());
		assertTrue(run(new RefreshEventCommand("1", Enums.ViewRefreshMode.FIRST_RECORD, 0, 0, false)).getSuccess());
		// ID 2 now named Bobby keeps its place, and the new ID 5, Eve, comes last.
		assertEquals(Arrays.asList("Ann", "Bobby", "Carl", "Dora", "Eve"), names());
	}

	@Test
	public void copyWithWrongColumnsOrLocalDestinationFails() throws Exception {
		fillPeople();
		// AGE is not a PEOPLE column, so the copy fails with an error id rather than throwing.
		ReturnResult result = copyToPeople("ID,AGE", "<rec id=\"1\" f0=\"9\" f1=\"Zed\"/>");
		assertFalse(result.getSuccess());
		assertEquals(MsgInterface.STR_DATAVIEW_TO_DATASOURCE_OPERATION_FAILED, result.GetErrorId());
		// the local view cannot be sent to a data source that is local too
		result = run(new DataViewOutputCommand("1", 0, "Id,Name", 2, "TOWNS", "TOWN"));
		assertEquals(MsgInterface.STR_DATAVIEW_TO_DATASOURCE_OPERATION_FAILED, result.GetErrorId());
		// such failures are not shown and don't end the task
		assertFalse(task.isAborting());
		assertTrue(run(new RefreshEventCommand("1", Enums.ViewRefreshMode.FIRST_RECORD, 0, 0, false)).getSuccess());
		// The earlier failures left the four rows as they were.
		assertEquals(4, names().size());
	}

	@Test
	public void copyThatThrowsKeepsNoneOfItsRecords() throws Exception {
		fillPeople();
		try {
			// The second rec has no id attribute; the copy throws after Gus, the first record, was
			// already written.
			copyToPeople("ID,NAME", "<rec id=\"1\" f0=\"7\" f1=\"Gus\"/><rec f0=\"8\" f1=\"Hal\"/>");
			fail();
		} catch (Exception e) {
			assertEquals("rec without id", e.getMessage());
		}
		// the copy's transaction was aborted: Gus is not kept
		assertTrue(run(new RefreshEventCommand("1", Enums.ViewRefreshMode.FIRST_RECORD, 0, 0, false)).getSuccess());
		assertEquals(Arrays.asList("Ann", "Bob", "Carl", "Dora"), names());
	}

	@Test
	public void incrementalLocateFetchesFromTheFirstMatch() throws Exception {
		fillPeople();
		// Locate "C" on field 1, Name: the view is refetched starting at Carl, the first name from
		// C on.
		assertTrue(run(new LocateQueryEventCommand("1", 1, "C", false)).getSuccess());
		assertEquals(Arrays.asList("Carl", "Dora"), names());
		// After one typed character the locate query's offset is 1.
		assertEquals(1, task.locateQuery.Offset());
		// 0xFF is backspace: the locate string is empty again, so the view starts at the top
		assertTrue(run(new LocateQueryEventCommand("1", 1, "\u00ff", false)).getSuccess());
		assertEquals("Ann", names().get(0));
		// After the backspace, "B" starts a new locate string, so the view begins at Bob.
		assertTrue(run(new LocateQueryEventCommand("1", 1, "B", false)).getSuccess());
		assertEquals(Arrays.asList("Bob", "Carl", "Dora"), names());
	}

	@Test
	public void locateOnALinkFieldAcceptsTheTypedValueItself() throws Exception {
		fillPeople();
		// Task 4 reads PEOPLE too, but its Name field has dvheader 0; the locate still matches on
		// the whole typed value "Bob".
		respond("<task taskid=\"4\" ctl_idx=\"0\" name=\"Links\" IsOffline=\"Y\" dbh=\"1\"><fld id=\"0\" var_name=\"Id\" dataType=\"N\" size=\"9\"/>"
				+ "<fld id=\"1\" var_name=\"Name\" dataType=\"A\" size=\"10\" dvheader=\"0\"/></task>");
		task = MGDataCollection.getInstance().GetTaskByID("4");
		assertTrue(run(new LocateQueryEventCommand("4", 1, "Bob", false)).getSuccess());
		assertEquals(Arrays.asList("Bob", "Carl", "Dora"), names());
	}

	@Test
	public void descendingSortOrdersTheViewAndTheLocate() throws Exception {
		// The sort is added before fillPeople, so the very first refresh is already descending by
		// Name.
		task.getRuntimeSorts().add(new Sort(1, false));
		fillPeople();
		assertEquals(Arrays.asList("Dora", "Carl", "Bob", "Ann"), names());
		assertTrue(run(new LocateQueryEventCommand("1", 1, "B", false)).getSuccess());
		// In descending order the names from "B" onwards are Bob and then Ann.
		assertEquals(Arrays.asList("Bob", "Ann"), names());
	}

	@Test
	public void refreshKeepsTheCurrentRecordAndRow() throws Exception {
		fillPeople();
		DataView dataView = task.DataView();
		// Index 2 is Carl in Ann, Bob, Carl, Dora.
		dataView.setCurrRecByIdx(2);
		Record carl = dataView.getCurrRec();
		// Abe gets ID 0, so a new record comes before Carl in key order.
		assertTrue(copyToPeople("ID,NAME", "<rec id=\"1\" f0=\"0\" f1=\"Abe\"/>").getSuccess());
		// Carl stays current, on row 2 of the view
		assertTrue(run(new RefreshEventCommand("1", Enums.ViewRefreshMode.CURRENT_LOCATION, carl.getId(), 2, false)).getSuccess());
		// Refetched around Carl, the view holds Bob, Carl, Dora with Carl at index 1; Abe and Ann,
		// earlier in key order, aren't fetched.
		assertEquals("Carl", currentName());
		assertEquals(1, dataView.getCurrRecIdx());
		assertEquals(Arrays.asList("Bob", "Carl", "Dora"), names());
	}

	@Test
	public void subformRefreshFetchesTheSubformsView() throws Exception {
		fillPeople();
		// Task 3 is a subform of task 1 in mode C with a single Name field.
		respond("<task taskid=\"3\" ctl_idx=\"0\" name=\"Sub\" parent=\"1\" IsOffline=\"Y\" dbh=\"1\" mode=\"C\">"
				+ "<fld id=\"0\" var_name=\"Name\" dataType=\"A\" size=\"10\"/></task>");
		task = MGDataCollection.getInstance().GetTaskByID("3");
		// A RemoteTaskService is installed as the task service before the subform refresh runs.
		ClientManager.getInstance().setService(TaskServiceBase.class, new RemoteTaskService());
		assertTrue(run(new SubformRefreshEventCommand("3", 0, true)).getSuccess());
		DataView dataView = task.DataView();
		assertEquals(4, dataView.getSize());
		// Field 0 is Name here, the subform's only field.
		assertEquals("Ann", dataView.getRecByIdx(0).getFieldValue(0));
		// unlike a view refresh, the subform keeps the mode it was given (create), not modify
		assertEquals('C', task.getMode());
	}

	@Test
	public void fetchAllHandsEveryRecordOverAndRestoresTheView() throws Exception {
		fillPeople();
		final ArrayList<String> fetched = new ArrayList<String>();
		// A static hook that the fetcher calls once per fetched record; the list collects the
		// trimmed names in fetch order.
		LocalDataViewFetcherCommand.OnRecordFetchEvent = new LocalDataViewFetcherCommand.OnRecordFetchDelegate() {
			@Override
			public void invoke(Record record) {
				fetched.add(record.getFieldValue(1).trim());
			}
		};
		// Bob is made current first, so the check below shows FETCH_ALL restored the current
		// record.
		task.DataView().setCurrRecByIdx(1);
		assertTrue(run(new DataviewCommand("1", DataViewCommandType.FETCH_ALL)).getSuccess());
		assertEquals(Arrays.asList("Ann", "Bob", "Carl", "Dora"), fetched);
		assertEquals(Arrays.asList("Ann", "Bob", "Carl", "Dora"), names());
		assertEquals("Bob", currentName());
	}

	@Test
	public void failedQueryIsReportedWithoutEndingTheTask() throws Exception {
		fillPeople();
		// the data source declares a column that the table lacks: the select fails
		DataSourceDefinition people = ClientManager.getInstance().getLocalManager().getApplicationDefinitions().getDataSourceDefinitionManager()
				.getDataSourceDefinition(new DataSourceId(0, 1));
		// A new DBH, isn 3, also named PEOPLE and declaring an extra AGE column, is mapped for
		// task 2; the existing table has no AGE column.
		respond("<DBHS><DBH ctl_idx=\"0\" isn=\"3\" name=\"PEOPLE\" database=\"" + db + "\" posisn=\"1\">" + FIELDS
				+ "<fld isn=\"3\" name=\"AGE\" attr=\"N\" storage=\"3\" length=\"3\" whole=\"3\"/></DBH></DBHS><dbhRealIdxs val=\"0,1,0,3\"/>"
				+ "<task taskid=\"2\" ctl_idx=\"0\" name=\"Ages\" IsOffline=\"Y\" dbh=\"1\"><fld id=\"0\" var_name=\"Age\" dataType=\"N\" size=\"3\"/></task>");
		// The definition fetched before the second response is only checked to exist.
		assertNotNull(people);
		task = MGDataCollection.getInstance().GetTaskByID("2");
		ReturnResult result = run(new RefreshEventCommand("2", Enums.ViewRefreshMode.FIRST_RECORD, 0, 0, false));
		assertFalse(result.getSuccess());
		// The failing select is reported with the gateway's own BAD_QUERY code as the error id.
		assertEquals(GatewayErrorCode.BAD_QUERY, result.GetErrorId());
		// shown on the status bar; the task goes on
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("AGE"));
		// The failed query leaves the task running.
		assertFalse(task.isAborting());
	}

	/**
	 * Lists PEOPLE as isn 1 and TOWNS as isn 2; changing townsPath between the old and new
	 * repository gives TOWNS a changed definition.
	 */
	String repository(String people, String towns, String townsPath) {
		return "<repository><dbhDataId ctl_idx=\"0\" isn=\"1\" name=\"" + people + "\" database=\"" + db + "\" path=\"p1\"/>"
				+ "<dbhDataId ctl_idx=\"0\" isn=\"2\" name=\"" + towns + "\" database=\"" + db + "\" path=\"" + townsPath + "\"/></repository>";
	}

	/**
	 * Order matters: the old repository must be in the cache file for the url, and the new PEOPLE
	 * definition in the manager under its id, before handleRepositoryChanges compares the new
	 * contents with the cached ones.
	 */
	DataSourceConverter convert(String newRepository, DataSourceDefinition newPeople) throws Exception {
		String url = "/repository.xml?ENCRYPTED=N";
		HandleFiles.writeToFile(CacheUtils.urlToCachedFileName(url), repository("PEOPLE", "TOWNS", "t1").getBytes("UTF-8"));
		DataSourceDefinitionManager manager = ClientManager.getInstance().getLocalManager().getApplicationDefinitions().getDataSourceDefinitionManager();
		manager.DataSourceDefinitions.put(newPeople.getId(), newPeople);
		DataSourceConverter converter = new DataSourceConverter();
		converter.setNewDataSourceRepositoryContents(newRepository.getBytes("UTF-8"));
		converter.handleRepositoryChanges(manager, url);
		return converter;
	}

	DataSourceDefinition definition(int isn) {
		return ClientManager.getInstance().getLocalManager().getApplicationDefinitions().getDataSourceDefinitionManager().getDataSourceDefinition(new DataSourceId(0, isn));
	}

	boolean tableExists(String name) {
		// Definition 2 only supplies the database; the name chooses the table whose existence is
		// checked.
		return GatewayCommandsFactory.createFileExistCommand(name, definition(2), ClientManager.getInstance().getLocalManager()).execute().getSuccess();
	}

	@Test
	public void repositoryChangeRenamesAndDropsTables() throws Exception {
		assertTrue(copyToPeople("ID,NAME", "<rec id=\"1\" f0=\"1\" f1=\"Ann\"/><rec id=\"2\" f0=\"2\" f1=\"Bob\"/>").getSuccess());
		// Opening TOWNS for writing and closing it again leaves an empty TOWNS table.
		GatewayCommandsFactory.createFileOpenCommand("TOWNS", definition(2), Enums.Access.WRITE, ClientManager.getInstance().getLocalManager()).execute();
		GatewayCommandsFactory.createFileCloseCommand(definition(2), ClientManager.getInstance().getLocalManager()).execute();
		assertTrue(tableExists("TOWNS"));

		// PEOPLE is renamed PERSONS (its rows go along); TOWNS has a new definition and is dropped
		DataSourceDefinition persons = definition(1);
		persons.setName("PERSONS");
		// The new repository renames isn 1 to PERSONS and moves TOWNS from path t1 to t2.
		convert(repository("PERSONS", "TOWNS", "t2"), persons);
		assertFalse(tableExists("PEOPLE"));
		assertFalse(tableExists("TOWNS"));
		// the renamed table took its indexes' names along: a table of the old name can be made again
		assertTrue(GatewayCommandsFactory.createFileOpenCommand("PEOPLE", persons, Enums.Access.WRITE, ClientManager.getInstance().getLocalManager()).execute().getSuccess());
		GatewayCommandsFactory.createFileCloseCommand(persons, ClientManager.getInstance().getLocalManager()).execute();
		assertTrue(run(new RefreshEventCommand("1", Enums.ViewRefreshMode.FIRST_RECORD, 0, 0, false)).getSuccess());
		// Task 1 now reads the renamed table and finds both copied rows.
		assertEquals(Arrays.asList("Ann", "Bob"), names());
	}

	@Test
	public void failedConversionMarksTheTablesIncompatible() throws Exception {
		assertTrue(copyToPeople("ID,NAME", "<rec id=\"1\" f0=\"1\" f1=\"Ann\"/>").getSuccess());
		GatewayCommandsFactory.createFileOpenCommand("TOWNS", definition(2), Enums.Access.WRITE, ClientManager.getInstance().getLocalManager()).execute();
		GatewayCommandsFactory.createFileCloseCommand(definition(2), ClientManager.getInstance().getLocalManager()).execute();
		// renaming PEOPLE to a table that exists fails
		DataSourceDefinition renamed = definition(1);
		// The new repository names both isn 1 and isn 2 TOWNS, and a TOWNS table already exists,
		// so renaming PEOPLE onto it fails.
		renamed.setName("TOWNS");
		try {
			convert(repository("TOWNS", "TOWNS", "t1"), renamed);
			fail();
		} catch (DataSourceConversionFailedException e) {
			// The exception carries the name of the table the rename ran into.
			assertEquals("TOWNS", e.getTableName());
		}
		// After the failure the sources are flagged as incompatible with the data sources, and
		// PEOPLE is left in place.
		assertTrue(ApplicationSourcesManager.getInstance().getSourcesSyncStatus().getTablesIncompatibleWithDataSources());
		assertTrue(tableExists("PEOPLE"));
	}

	@Test
	public void offlineStartRunsTheKeptStartup() throws Exception {
		// The persistent cache is initialised, the processor reset and any startup file of an
		// earlier test deleted, so no kept startup exists yet.
		PersistentOnlyCacheManager.getInstance().initialize(false, null);
		LocalCommandsProcessor.resetInstance();
		new java.io.File(CacheUtils.getAppCacheFolderName(), "OfflineStartup.xml").delete();
		assertFalse(LocalCommandsProcessor.getInstance().getCanStartWithoutNetwork());
		// With no kept startup response an offline session can't start.
		assertFalse(LocalCommandsProcessor.getInstance().StartSession());

		// Saves a response with task 7, an offline non-interactive main program, as the startup to
		// use without a network.
		LocalCommandsProcessor.getInstance().saveStartupResponse("<xml id=\"MGDATA\"><task taskid=\"7\" ctl_idx=\"0\" mainprg=\"Y\" IsOffline=\"Y\" dbh=\"1\" interactive=\"N\">"
				+ "<fld id=\"0\" var_name=\"Id\" dataType=\"N\" size=\"9\"/><fld id=\"1\" var_name=\"Name\" dataType=\"A\" size=\"10\"/></task></xml>");
		assertTrue(LocalCommandsProcessor.getInstance().getCanStartWithoutNetwork());
		// fillPeople still runs through task 1 from setUp, filling the PEOPLE table that task 7
		// reads.
		fillPeople();
		MGDataCollection.resetInstance();
		// The task collection is cleared, so task 7 can come only from the kept startup.
		MGDataCollection.getInstance().addMGData(new MGData(0, null, false), 0, true);
		assertTrue(LocalCommandsProcessor.getInstance().StartSession());
		task = MGDataCollection.getInstance().GetTaskByID("7");
		assertTrue(task.getIsOffline());
		// started, the program lists its local records
		task.start(false, false, null, null, false);
		assertEquals(Arrays.asList("Ann", "Bob", "Carl", "Dora"), names());

		// the offline task's queued commands run on the local data
		task.getMGData().getCmdsToServer().add(new LocateQueryEventCommand("7", 1, "C", false));
		// ONLY_COMMANDS runs the queued locate through the local processor against the SQLite
		// data.
		LocalCommandsProcessor.getInstance().execute(CommandsProcessorBase.SendingInstruction.ONLY_COMMANDS);
		assertEquals(Arrays.asList("Carl", "Dora"), names());
		// Running the command also removes it from the queue.
		assertEquals(0, task.getMGData().getCmdsToServer().getSize());
	}
}

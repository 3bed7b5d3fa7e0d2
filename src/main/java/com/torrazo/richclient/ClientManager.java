/*
 * Holds the one process-wide client state: execution properties, the shared XML parser, the events
 * manager, per-MGData focus bookkeeping and the services registry. Startup runs from _main or
 * startExecution through LoadExecutionProps and checkExecutionProperties. When required values are
 * missing, GetUrlData downloads a property document and loads it. loadApplication then sets up the
 * GUI manager, the log and MGData 0, and launches a worker thread that opens a session and
 * repeatedly starts programs and runs the events loop until the startup MGData aborts. Server
 * responses enter through processResponse, which loads the shared parser; the fill* methods and
 * processTaskURL read single tags from that parser's current index, so they depend on being called
 * while it holds a response. Errors that end the session go through processAbortingError, which
 * can send an unload command and restart the process with the same properties.
 */
package com.torrazo.richclient;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Xml;
import android.widget.EditText;

import com.prirara.java.elemnts.DotNetToJavaStringHelper;
import com.prirara.java.elemnts.Path;
import com.prirara.java.elemnts.RefObject;
import com.torrazo.MgArrayList;
import com.torrazo.richclient.cache.CacheUtils;
import com.torrazo.richclient.commands.ClientToServer.CommandFactory;
import com.torrazo.richclient.commands.ClientToServer.ExecOperCommand;
import com.torrazo.richclient.commands.IClientCommand;
import com.torrazo.richclient.communications.ConnectionStateMachineBuilder;
import com.torrazo.richclient.communications.IConnectionStateManager;
import com.torrazo.richclient.communications.SilentCommunicationsFailureHandler;
import com.torrazo.richclient.data.DbhRealIdxInfo;
import com.torrazo.richclient.data.Field;
import com.torrazo.richclient.data.FieldsTable;
import com.torrazo.richclient.env.EnvVariablesTable;
import com.torrazo.richclient.env.Environment;
import com.torrazo.richclient.env.KeyboardMappingTable;
import com.torrazo.richclient.env.LanguageData;
import com.torrazo.richclient.events.EventsManager;
import com.torrazo.richclient.events.EventsManagerEnums;
import com.torrazo.richclient.events.RunTimeEvent;
import com.torrazo.richclient.exp.Expression;
import com.torrazo.richclient.exp.GlobalParamsTable;
import com.torrazo.richclient.gui.GuiMgControl;
import com.torrazo.richclient.gui.GuiMgForm;
import com.torrazo.richclient.gui.MgControl;
import com.torrazo.richclient.gui.MgForm;
import com.torrazo.richclient.http.HttpManager;
import com.torrazo.richclient.http.ICommunicationsFailureHandler;
import com.torrazo.richclient.http.client.HttpUtility;
import com.torrazo.richclient.local.LocalCommandsProcessor;
import com.torrazo.richclient.local.LocalManager;
import com.torrazo.richclient.local.data.gatewaytypes.data.DataSourceId;
import com.torrazo.richclient.remote.RemoteCommandsProcessor;
import com.torrazo.richclient.remote.ServerError;
import com.torrazo.richclient.rt.ArgumentsList;
import com.torrazo.richclient.rt.IResultValue;
import com.torrazo.richclient.rt.TableCacheManager;
import com.torrazo.richclient.security.UserRights;
import com.torrazo.richclient.sources.ApplicationSourcesManager;
import com.torrazo.richclient.tasks.MGData;
import com.torrazo.richclient.tasks.MGDataCollection;
import com.torrazo.richclient.tasks.OpeningTaskDetails;
import com.torrazo.richclient.tasks.RemoteTaskService;
import com.torrazo.richclient.tasks.Task;
import com.torrazo.richclient.tasks.TaskServiceBase;
import com.torrazo.richclient.tasks.TasksTable;
import com.torrazo.richclient.util.HandleFiles;
import com.torrazo.richclient.util.MgProperties;
import com.torrazo.richclient.util.NumUtil;
import com.torrazo.richclient.util.UniqueIDUtils;
import com.torrazo.unipaas.Commands;
import com.torrazo.unipaas.Manager;
import com.torrazo.unipaas.gui.KeyboardItem;
import com.torrazo.unipaas.gui.MgRectangle;
import com.torrazo.unipaas.management.tasks.ITask;
import com.torrazo.util.DateTimeUtils;
import com.torrazo.util.Enums;
import com.torrazo.util.Logger;
import com.torrazo.util.Misc;
import com.torrazo.util.MsgInterface;
import com.torrazo.util.NetworkUtil;
import com.torrazo.util.OSEnvironment;
import com.torrazo.util.Xml.XmlParser;
import com.quavatia.myact.GlobalClass;
import com.quavatia.myact.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Stack;
import java.util.regex.Pattern;

import junit.framework.Assert;

import org.apache.http.HttpException;

// This class is used to guide and control the client's execution
public class ClientManager {

	/**
	 * When the first argument starts with this prefix, ignoring case, _main initialises the GUI
	 * manager and runs the numeric decode over the arguments instead of starting any program.
	 */
	public static final String DECODE = "/NumericDecode=";

	/**
	 * Same as DECODE but selects the encode operation; _main tests this prefix before DECODE.
	 */
	public static final String ENCODE = "/NumericEncode=";

	/**
	 * Assigned by the constructor itself as well as by getInstance, and cleared by resetInstance
	 * so the next getInstance builds a new manager with new, empty tables.
	 */
	private static ClientManager _instance;

	public static boolean IsMobile = true;

	protected static final int MAIN_REFRESHED_NO = 0;
	protected static final int MAIN_REFRESHED_RESETED = 1;
	protected static final int MAIN_REFRESHED_YES = 1;

	/**
	 * Read by processAbortingError, which beeps only while this is false; only setIsHidden changes
	 * it.
	 */
	private boolean privateIsHidden;

	/**
	 * Set by LoadExecutionProps when an argument is the STARTED_FROM_STUDIO word or an /ini= value
	 * carries it after a '|'. It is passed to the Logger on initialisation, returned by
	 * getShouldBeep, and makes processAbortingError turn off statistic display before a restart.
	 */
	private static boolean privateStartedFromStudio;

	public static boolean getStartedFromStudio() {
		return privateStartedFromStudio;
	}

	public static void setStartedFromStudio(boolean value) {
		privateStartedFromStudio = value;
	}

	private long privateLastActionTime;

	private String clientVersion;

	public KeyboardItem KBI_DOWN;
	public KeyboardItem KBI_UP;
	/**
	 * Lets startProgram start the idle timer only on its first successful pass, however many times
	 * programs are started later.
	 */
	private boolean _idleTimerStarted;

	private boolean _inIncrementalLocate; // Specifies whether we are now in the
											// process of
											// incremental locate

	private String _rightsHashKey; // hash key vs user rights
	private UserRights _userRights; // vector of user rights

	private String _loadedExecutionPropertiesFileName;

	public String getLoadedExecutionPropertiesFileName() {
		return _loadedExecutionPropertiesFileName;
	}

	/**
	 * Built in the constructor from the machine id and the application object's hash code joined
	 * by '_'; when the host lookup fails, only the hash code is used.
	 */
	private String _globalUniqueSessionId;

	private String _serverVersion;

	/**
	 * Class-keyed registry behind getService and setService; the worker thread registers the
	 * connection state manager in it and InitGuiManager registers the task service.
	 */
	private ServicesManager _servicesManager;

	/**
	 * True by default; prepareRequest scrambles the MGData XML while it is true, and when it is
	 * false sends the XML plain and also logs it at SERVER_MESSAGES level or above.
	 */
	private boolean shouldScrambleAndUnscrambleMessages;

	private LocalManager localManager;

	public LocalManager getLocalManager() {
		return localManager;
	}

	protected static final String SPAWN_AHEAD = "/spawnahead";

	protected static final String START_HIDDEN = "/hidden";

	private GuiEventsProcessor _guiEventsProcessor;

	/**
	 * -1 means there is no server context; processAbortingError and
	 * closeMainProgramsForOfflineApplication try to unload a server session only when it holds
	 * another value.
	 */
	private long contextID;

	/**
	 * Shared by every parsing method here: processResponse saves its state with push, loads the
	 * response and restores it with pop, while the fill* methods and processTaskURL read and
	 * advance its current index.
	 */
	private XmlParser privateParser;

	// Events manager
	private EventsManager EventsManager;

	private Environment _environment;
	private LanguageData _languageData;
	private KeyboardMappingTable _keybMapTab;
	private EnvVariablesTable.EnvParamsTable _envParamsTable;
	private GlobalParamsTable.GlobalParams _globalParams;
	/**
	 * addUnframedCmd appends to this list and add1toCmdFrame bumps _cmdFrame; neither is cleared
	 * or reset anywhere in this class.
	 */
	private MgArrayList _unframedCmds;
	private int _cmdFrame;
	/**
	 * Holds the last focused task for each MGData id. setLastFocusedTask fills the slot of the
	 * task's own MGData, and clean empties a slot when that MGData goes away.
	 */
	private TasksTable _lastFocusedTasks;
	private MgControl ReturnToCtrl; // Indicates whether the next input focus
									// should be returned to a specific control
	private MgControl _lastOutCtrl;
	private MgControl _lastOverCtrl;
	/**
	 * Window numbers pushed by modalWinsStackPush; the pop and peek helpers return -1 instead of
	 * throwing when it is empty.
	 */
	private Stack<Integer> _modalWinsStack;

	// Properties created according to xml elements. These properties will
	// change if read from source files other than the original startup xml.
	private String _protocol; // xml: protocol
	private String _server; // xml: server
	private String _appName; // xml: appname
	private String _httpReq; // xml: http request
	private String _prgName; // xml: prgname
	private String _prgDescription; // xml: prgdescription
	private String _prgArgs; // xml: arguments (command line arguments to client)
	private String _localId; // xml: localid
	private String _requestsPipeId; // xml: requestsPipeID

	private String _debugClient; // xml: debugclient
	private String _compressionLevel; // xml: HTTPCompressionLevel
	/**
	 * Built by getServerURL from protocol, server and requester, and built again whenever it is
	 * null or its text contains "null".
	 */
	private Uri _serverUrl;
	// Is the execution props file used to start the application from a URL.
	private boolean _isUrlInExecutionProperties;

	/**
	 * Incremented on entry to startProgram and decremented in its finally block, so a nested
	 * startProgram call sees a value above one and the count stays balanced when a start throws.
	 */
	private int StartProgLevel; // Used to know whether to register application
								// tasks or not
	private boolean MoveByTab; // true while handling TAB forward/backward
	private int TasksNotStartedCount; // Count of child/parents tasks that weren't invoked yet
	/**
	 * Returned as the live list by getPendingVarChangeEvents, so callers change this list
	 * directly.
	 */
	private ArrayList _variableChangeEvts;
	// The worker thread that handles the processes, meaning communication with
	// the server, preparing gui and handling events
	private Thread _workerThread;

	private final String FILE_NAME = "ClientManager";

	private TableCacheManager _tableCacheManager; // TableCacheManager, used
													// for handling
													// data in tables using
													// tablecache:// connections
	private MgProperties _executionProps; // Start-up execution properties
	private boolean _delayInProgress;

	protected static final String CMD_LINE_INI = "/ini=";

	public static final String STARTED_FROM_STUDIO = "StartedFromStudio";

	/**
	 * Starts as INITIALIZING in the constructor and becomes EXECUTING when the worker thread has
	 * opened its session. closeMainProgramsForOfflineApplication requires TERMINATING and switches
	 * to EXECUTING only while running a local unload.
	 */
	private Enums.ApplicationExecutionStage applicationExecutionStage;

	// Rich client error codes
	private static final int RESULT_OK = 0;
	/**
	 * checkExecutionProperties returns the first of these codes whose property is missing, in this
	 * order; only RESULT_OK lets startup go straight to loadApplication.
	 */
	private static final int RESULT_MISSING_PROTOCOL = 1;
	private static final int RESULT_MISSING_SERVER = 2;
	private static final int RESULT_MISSING_REQUESTER = 3;
	private static final int RESULT_MISSING_APP_NAME = 4;
	private static final int RESULT_MISSING_PRG_NAME = 5;

	private final int _varChangeDnObjectCollectionKey = -1; // Key to the
															// DNObjectsHierarch
															// for "variable
															// changed" events
															// handler
	private final ArrayList<Integer> _tempDnObjectCollectionKeys; // Keys for
																	// temporary
																	// DNObjectsHierarc
																	// for
																	// execution
																	// of
																	// functions
	private DbhRealIdxInfo dbhRealIdxInfoTab;

	/**
	 * Constructor
	 */
	private ClientManager()
	{
		// The constructor builds every table and helper fresh; nothing is read from execution
		// properties here, so getters that depend on them only work after LoadExecutionProps or a
		// download has filled the properties.
		_tempDnObjectCollectionKeys = new ArrayList<Integer>();

		_waitHidden = null;
		setApplicationExecutionStage(Enums.ApplicationExecutionStage.INITIALIZING); 

		_servicesManager = new ServicesManager();

		contextID = -1;

		privateParser = new XmlParser();

		EventsManager = new EventsManager();

		_environment = new Environment();
		_languageData = new LanguageData();
		_keybMapTab = new KeyboardMappingTable();
		_envParamsTable = new EnvVariablesTable.EnvParamsTable();

		_globalParams = new GlobalParamsTable.GlobalParams();

		localManager = new LocalManager();

		_unframedCmds = new MgArrayList();

		_cmdFrame = 0;

		_lastFocusedTasks = new TasksTable();

		_modalWinsStack = new Stack<Integer>();

		shouldScrambleAndUnscrambleMessages = true;

		_variableChangeEvts = new ArrayList();

		_tableCacheManager = new TableCacheManager();

		_executionProps = new MgProperties();

		_rightsHashKey = "";

		_userRights = new UserRights();

		dbhRealIdxInfoTab = new DbhRealIdxInfo();
		try {
			// The machine id lookup can fail with UnknownHostException; the catch then falls back
			// to the hash code alone, so the id is never left null.
			_globalUniqueSessionId = UniqueIDUtils.getUniqueMachineID() + "_" + GlobalClass.GetApp().hashCode();
		} catch (UnknownHostException e) {
			_globalUniqueSessionId=""+GlobalClass.GetApp().hashCode();
			e.printStackTrace();
		}

		_serverVersion = "";
		// The package version name; versionUpdateRequired compares it, ignoring case, with the
		// version string the server sends.
		clientVersion = CacheUtils.getPackageInfo().versionName;
		// Published before the GUI events processor is constructed, so any getInstance call made
		// during that construction returns this object instead of building a second manager.
		_instance = this;

		_guiEventsProcessor = new GuiEventsProcessor();

	}

	public long getContextID() 
	{
		return contextID;
	}

	public void setContextID(long newContextID) 
	{
		contextID = newContextID;
	}

	/**
	 * Parser Property
	 */
	public final XmlParser getParser() {
		return privateParser;
	}

	public final void setParser(XmlParser value) {
		privateParser = value;
	}

	/**
	 * EventsManager Property
	 */
	public final EventsManager EventsManager() {
		return EventsManager;
	}

	public final void EventsManager(EventsManager value) {
		EventsManager = value;
	}

	/**
	 * LastActionTime Property
	 */
	public final long getLastActionTime() {
		return privateLastActionTime;
	}

	public final void setLastActionTime(long value) {
		privateLastActionTime = value;
	}

	/**
	 * ReturnToCtrl Property
	 */
	public final MgControl ReturnToCtrl() {
		return ReturnToCtrl;
	}

	public final void ReturnToCtrl(MgControl value) {
		ReturnToCtrl = value;
	}

	/**
	 * MoveByTab Property
	 */
	public final boolean getMoveByTab() {
		return MoveByTab;
	}

	/**
	 * TasksNotStartedCount Property
	 */
	public final int getTasksNotStartedCount() {
		return TasksNotStartedCount;
	}

	public final void setTasksNotStartedCount(int value) {
		TasksNotStartedCount = value;
	}

	/**
	 * StartProgLevel Property
	 */
	public final int StartProgLevel() {
		return StartProgLevel;
	}

	public final void StartProgLevel(int value) {
		StartProgLevel = value;
	}

	/**
	 * IsHidden Property
	 */
	public final boolean getIsHidden() {
		return privateIsHidden;
	}

	public final void setIsHidden(boolean value) {
		privateIsHidden = value;
	}

	public boolean getShouldScrambleAndUnscrambleMessages() {
		return shouldScrambleAndUnscrambleMessages;
	}

	public void setShouldScrambleAndUnscrambleMessages(
			boolean newShouldScrambleAndUnscrambleMessages) {
		this.shouldScrambleAndUnscrambleMessages = newShouldScrambleAndUnscrambleMessages;
	}

	public String getClientVersion() {
		return clientVersion;
	}

	private Object _waitHidden = null;

	/**
	 * Returns the object used for waiting on the hidden state, creating it on
	 * first use.
	 */
	public final Object getWaitHiddenObject() {
		if (_waitHidden == null)
			_waitHidden = new Object();

		return _waitHidden;
	}

	private boolean isURLConnectionFailed = false;

	public boolean getIsURLConnectionFailed() {
		return isURLConnectionFailed;
	}

	public boolean getHostsOfflineApplication() throws Exception {
		MGData startupMgData = MGDataCollection.getInstance().StartupMgData();
		// True when the local processor can start without network, or when the startup MGData
		// exists and its first task is offline. && binds tighter than ||, so the null checks guard
		// only the second case.
		return LocalCommandsProcessor.getInstance().getCanStartWithoutNetwork()
				|| startupMgData != null
				&& startupMgData.getFirstTask() != null
				&& startupMgData.getFirstTask().getIsOffline();
	}

	public Enums.ApplicationExecutionStage getApplicationExecutionStage() {
		return applicationExecutionStage;
	}

	public void setApplicationExecutionStage(
			Enums.ApplicationExecutionStage applicationExecutionStage) {
		this.applicationExecutionStage = applicationExecutionStage;
	}

	/**
	 * @return the environment
	 */
	public final Environment getEnvironment() {
		return _environment;
	}

	/**
	 * @return the languageData
	 */
	public final LanguageData getLanguageData() {
		return _languageData;
	}

	/**
	 * @return the kbdMap
	 */
	public final KeyboardMappingTable getKbdMap() {
		return _keybMapTab;
	}

	/**
	 * @return the envParamsTable
	 */
	public final EnvVariablesTable.EnvParamsTable getEnvParamsTable() {
		return _envParamsTable;
	}

	/**
	 * @return the globalParamsTable
	 */
	public final GlobalParamsTable.GlobalParams getGlobalParamsTable() {
		return _globalParams;
	}

	/**
	 * @return the UnframedCmds
	 */
	public final MgArrayList getUnframedCmds() {
		return _unframedCmds;
	}

	protected final void add1toCmdFrame() {
		_cmdFrame++;
	}

	protected final int getCmdFrame() {
		return _cmdFrame;
	}

	protected final void addUnframedCmd(IClientCommand cmd) {
		_unframedCmds.add(cmd);
	}

	/**
	 * True when no return control is set or when that control's task is not aborting.
	 */
	public final boolean validReturnToCtrl() {
		return ReturnToCtrl == null
				|| !ReturnToCtrl.getTask().isAborting();
	}

	/**
	 * Maps a log level string by its leading letters, ignoring case. "SERVER" gives SERVER, or
	 * SERVER_MESSAGES when the string ends with '#'; otherwise S or Q gives SUPPORT, G gives GUI,
	 * D gives DEVELOPMENT and B gives BASIC. Null, empty or any other start gives NONE. The SERVER
	 * test must come first because "SERVER" also starts with S. Example: "server#" yields
	 * SERVER_MESSAGES and "Support" yields SUPPORT.
	 */
	public Logger.LogLevels parseLogLevel(String strLogLevel) {
		Logger.LogLevels loglevel = Logger.LogLevels.NONE;

		if (!DotNetToJavaStringHelper.isNullOrEmpty(strLogLevel)) {
			if (DotNetToJavaStringHelper.StartWithIgnoreCase(strLogLevel,
					"SERVER")) {
				if (strLogLevel.endsWith("#")) {
					loglevel = Logger.LogLevels.SERVER_MESSAGES;
				} else {
					loglevel = Logger.LogLevels.SERVER;
				}
			} else if (DotNetToJavaStringHelper.StartWithIgnoreCase(strLogLevel,
					"S")
					|| DotNetToJavaStringHelper.StartWithIgnoreCase(
							strLogLevel, "Q")) {
				loglevel = Logger.LogLevels.SUPPORT;
			} else if (DotNetToJavaStringHelper.StartWithIgnoreCase(strLogLevel,
					"G")) {
				loglevel = Logger.LogLevels.GUI;
			} else if (DotNetToJavaStringHelper.StartWithIgnoreCase(strLogLevel,
					"D")) {
				loglevel = Logger.LogLevels.DEVELOPMENT;
			} else if (DotNetToJavaStringHelper.StartWithIgnoreCase(strLogLevel,
					"B")) {
				loglevel = Logger.LogLevels.BASIC;
			}
		}

		return loglevel;
	}

	/**
	 * Processes xml response from server
	 * 
	 * @param xmlResponse
	 *            - response from server
	 * @param currMgdID
	 *            - current mgdid
	 * @param addCommandToQueue
	 * @param res 
	 * @throws Exception 
	 */
	public void processResponse(String xmlResponse, int currMgdID,
			OpeningTaskDetails addCommandToQueue, IResultValue res) throws Exception {
		// The start time feeds the duration written to the development log once parsing ends; the
		// time spent running the commands is not included.
		long startTime = Misc.getSystemMilliseconds();

		// A null, empty or whitespace-only response returns at once, before the current MGData id
		// is changed, so nothing is parsed or executed.
		if (xmlResponse == null || xmlResponse.trim().length() == 0)
			return;

		MGDataCollection mgDataTab = MGDataCollection.getInstance();

		// set the 'current MgData' by the ID received in the command
		mgDataTab.setcurrMgdID(currMgdID);

		// fill the data
		getParser().push();// create stack to parser - save old data to it
		// The outer parser state was pushed just before this, so a response processed while
		// another parse is under way does not lose the outer data and index. The new data is then
		// read from index 0.
		getParser().setXMLdata(xmlResponse);
		getParser().setCurrIndex(0);

		// get the relevant MgData and fill it's data tabels
		MGData mgd = mgDataTab.getCurrMGData();
		mgd.fillData(addCommandToQueue);

		// The data is cleared before pop, and pop then restores whatever the outer parse held, so
		// callers see the parser unchanged.
		getParser().setXMLdata(null);
		getParser().pop();

		Logger.getInstance().writeDevToLog(
				"<-- ProcessResponse finished --> ("
						+ (Misc.getSystemMilliseconds() - startTime) + ")");

		// Execute the commands sent by the server
		mgd.getCmdsToClient().execute(res);
		// Recovery runs only after the commands sent by the server have executed, so tasks that
		// those commands marked for cancel are also cancelled on the server in the same pass.
		processRecovery();
	}

	/**
	 * Run over all the tasks and checks if they have been canceled on the
	 * client side (on close application they could be marked for cancel) and if
	 * so, cancels them on the server
	 */
	public void processRecovery() throws Exception {
		MGDataCollection mgDataTab = MGDataCollection.getInstance();

		// Fresh execution stacks keep recovery apart from the events being handled; each push here
		// must be matched by the pop after processRecovery.
		EventsManager().pushNewExecStacks();
		mgDataTab.processRecovery();
		EventsManager().popNewExecStacks();
	}

	/**
	 * Starts the main program of every component, from control index 1 up to the first index with
	 * no main program, leaving index 0 to startProgram. The two RefObject holders carry results
	 * across the loop: executeMainProgram keeps the first non-interactive task it sees, and that
	 * task is returned, or null when every component main program is interactive.
	 */
	public Task executeComponentMainPrograms(boolean callByDestSubForm,
			boolean moveToFirstControl, ArgumentsList argList, Field returnValField) throws Exception {

		MGDataCollection mgDataTab = MGDataCollection.getInstance();
		Task currentNonInteractiveTask = null; // non-interactive task/s
														// which was
														// handled

		RefObject<Task> currentNonInteractiveTaskRef = new RefObject<Task>(
				currentNonInteractiveTask);
		Task nonInteractiveTaskAlreadyExecuted = null; // non-interactive
														// task/s which
														// were handled
		RefObject<Task> nonInteractiveTaskAlreadyExecutedRef = new RefObject<Task>(
				nonInteractiveTaskAlreadyExecuted);
		// Start components main programs
		for (int ctlIdx = 1; mgDataTab.GetMainProgByCtlIdx(ctlIdx) != null; ctlIdx++) {
			executeMainProgram(ctlIdx, callByDestSubForm, moveToFirstControl,
					argList, returnValField, currentNonInteractiveTaskRef,
					nonInteractiveTaskAlreadyExecutedRef);
			currentNonInteractiveTask = currentNonInteractiveTaskRef.argvalue;
			nonInteractiveTaskAlreadyExecuted = nonInteractiveTaskAlreadyExecutedRef.argvalue;
		}

		return nonInteractiveTaskAlreadyExecuted;
	}

	/**
	 * Starts the main program at CtlIndex and stores the value its start returns in
	 * currentNonInteractiveTaskRef. The first non-null value is copied into
	 * nonInteractiveTaskAlreadyExecutedRef, and a second non-null value fails the assertion, so at
	 * most one non-interactive main program is allowed per start. The task is used without a null
	 * check, so callers must pass an index that has a main program.
	 */
	private static void executeMainProgram(int CtlIndex,
			boolean callByDestSubForm, boolean moveToFirstControl,
			ArgumentsList argList, Field returnValField,
			RefObject<Task> currentNonInteractiveTaskRef,
			RefObject<Task> nonInteractiveTaskAlreadyExecutedRef)
			throws Exception {

		Task mainProgramTask = MGDataCollection.getInstance().GetMainProgByCtlIdx(CtlIndex);

		currentNonInteractiveTaskRef.argvalue = mainProgramTask.start(
				moveToFirstControl, callByDestSubForm, argList, returnValField,
				callByDestSubForm);

		if (nonInteractiveTaskAlreadyExecutedRef.argvalue == null) {
			nonInteractiveTaskAlreadyExecutedRef.argvalue = currentNonInteractiveTaskRef.argvalue;
		} else if (currentNonInteractiveTaskRef.argvalue != null) {
			Assert.assertTrue(
					"more than 1 non interactive tasks in startProg", false);
		}
	}

	/**
	 * Activates the main programs MgDatas fill the data to it's task's form
	 * Controls. Activates the relevant controls while saving the previous
	 * active controls. This dance protects the data of the controls that
	 * belongs to other MgData's (which may be displayed on the screen).
	 * Restores the previous active controls for each MgData and restores the
	 * current MgData's active control
	 * 
	 * @param callByDestSubForm
	 * @param moveToFirstControl
	 * @param isBecomingVisible
	 * @param argList
	 *            - list of arguments to the program
	 * @return non-interactive task/s which was handled
	 * @throws Exception 
	 */
	public final Task startProgram(boolean callByDestSubForm,
			boolean moveToFirstControl, boolean isBecomingVisible,
			ArgumentsList argList, Field returnValField) throws Exception {
		// Saved so the finally block can turn the stop flag back on if it was on at entry; a stop
		// raised while starting remains set either way.
		boolean orgStopExecution = EventsManager.getStopExecutionFlag();
		Task currentNonInteractiveTask = null; // non-interactive task/s
														// which was
														// handled
		Task nonInteractiveTaskAlreadyExecuted; // non-interactive
														// task/s which
														// were handled

		EventsManagerEnums.EventsAllowedType AllowEventsSave = EventsManager.getAllowEvents();
		// All events are allowed while programs start. The saved setting is put back only when a
		// non-interactive task ran; otherwise ALL stays in force after startProgram returns.
		EventsManager.setAllowEvents(EventsManagerEnums.EventsAllowedType.ALL);

		try {
			Logger.getInstance().writeDevToLog("Start \"startProg\"");
			// handle "startProgLevel"
			StartProgLevel++;
			EventsManager.setStopExecution(false);

			// Start components main programs
			nonInteractiveTaskAlreadyExecuted = executeComponentMainPrograms(
					callByDestSubForm, moveToFirstControl, argList, returnValField);

			MGDataCollection mgDataTab = MGDataCollection.getInstance();

			// Start main program
			RefObject<Task> nonInteractiveTaskAlreadyExecutedRef = new RefObject<Task>(
					nonInteractiveTaskAlreadyExecuted);
			RefObject<Task> currentNonInteractiveTaskRef = new RefObject<Task>(
					currentNonInteractiveTask);

			// The application main program at index 0 starts after the component main programs,
			// and its non-interactive result is checked against theirs, so only one
			// non-interactive task can come out of a start.
			executeMainProgram(0, callByDestSubForm, moveToFirstControl,
					argList, returnValField, currentNonInteractiveTaskRef,
					nonInteractiveTaskAlreadyExecutedRef);
			nonInteractiveTaskAlreadyExecuted = nonInteractiveTaskAlreadyExecutedRef.argvalue;

			currentNonInteractiveTask = currentNonInteractiveTaskRef.argvalue;
			// Started only on the first successful start, on MGData 0 with getIdleTime(0) as the
			// interval; later starts skip it.
			if (!_idleTimerStarted) {
				GUIManager.Instance().startTimer(mgDataTab.getMGData(0),
						_environment.getIdleTime(0), true);
				_idleTimerStarted = true;
			}
			// Forms must be opened before the first refresh table and first record cycle, which
			// need the forms and subforms to exist. CreatedForms is cleared afterwards so the next
			// start only sees its own new forms.
			Manager.openForms(callByDestSubForm);

			// handle subforms sent from server
			Manager.doFirstRefreshTable();
			// Clear newly created forms array
			Manager.CreatedForms().Clear();

			// Make sure all tasks performed the first record cycle
			// activated after all forms, and subforms are created
			doFirstRecordCycle();

			// move to first control for each task
			moveToFirstControls(callByDestSubForm);

			// need to do it after MoveToFirstCtrl was set from server events
			if (nonInteractiveTaskAlreadyExecuted != null) {
				EventsManager.setNonInteractiveAllowEvents(
						nonInteractiveTaskAlreadyExecuted.isAllowEvents(),
						nonInteractiveTaskAlreadyExecuted);
			}

			// Events are handled once here only when a focused task is known for the current
			// MGData, inside their own execution stacks.
			if (getLastFocusedTask() != null) {
				EventsManager.pushNewExecStacks();
				EventsManager
						.handleEvents(mgDataTab.getCurrMGData(), 0L);
				EventsManager.popNewExecStacks();
			}

			Logger.getInstance().writeDevToLog("End \"startProg\"");

			if (nonInteractiveTaskAlreadyExecuted != null)
				EventsManager.setAllowEvents(AllowEventsSave);

		} catch (Exception e) {
			// The failure is logged and rethrown unchanged; the finally block still runs, so
			// StartProgLevel and the stop flag are restored.
			Logger.getInstance().writeErrorToLog(
					"While starting the program...", "ClientManager",
					"StartProg");
			try {
				e.printStackTrace();
			} catch (Exception t) {
			}
			throw e;
		} finally {
			// Runs on success and on failure alike, keeping StartProgLevel balanced with the
			// increment on entry.
			StartProgLevel--;
			if (orgStopExecution && !EventsManager.getStopExecutionFlag())
				EventsManager.setStopExecution(orgStopExecution);
		}

		return nonInteractiveTaskAlreadyExecuted;
	}

	/**
	 * Moves to the first control of each task of the current start program
	 * level that still needs it
	 * 
	 * @param callByDestSubForm 
	 * @throws Exception 
	 */
	private void moveToFirstControls(boolean callByDestSubForm) throws Exception {
		// Scans every non-aborting MGData. For each task at the current start program level whose
		// form is flagged to move to its first control, the flag is cleared first. A form that is
		// not an MDI frame then moves to its first control inside fresh execution stacks, and the
		// scan of that MGData stops, so at most one such task per MGData gets focus. MDI frames
		// only get their non-parkable controls handled, and the scan goes on.
		MGDataCollection mgDataTab = MGDataCollection.getInstance();

		for (int j = 0; j < mgDataTab.getSize(); j++) {
			MGData mgd = mgDataTab.getMGData(j);
			if (mgd != null && !mgd.getIsAborting()) {
				int length = mgd.getTasksCount();
				for (int i = 0; i < length; i++) {
					Task task = mgd.getTask(i);
					MgForm form = task.getForm();

					if (task.isCurrentStartProgLevel() && form != null) {
						if (form.getMovedToFirstControl()) {
							form.setMovedToFirstControl(false);

							if (!form.IsMDIFrame()) {
								EventsManager.pushNewExecStacks();
								form.moveToFirstCtrl(false, !callByDestSubForm);
								EventsManager.popNewExecStacks();
								break;
							} else {
								EventsManager.handleNonParkableControls(task);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Prepares the xml request from MGData elements
	 * 
	 * @param serializeTasks
	 * @return The xml request
	 * @throws Exception 
	 */
	public final String prepareRequest(boolean serializeTasks) throws Exception {
		// The result is always wrapped in an element with id MGDATA; with no current MGData it is
		// just the empty wrapper. With scrambling on, the scrambled text of the built XML is
		// appended. With it off, the plain XML is appended and logged only at SERVER_MESSAGES
		// level or higher.
		StringBuilder xmlBuf = new StringBuilder();

		xmlBuf.append("<xml id=\"MGDATA\">");

		MGDataCollection mgDataTab = MGDataCollection.getInstance();

		if (mgDataTab.getCurrMGData() != null) {
			StringBuilder xmlUnscrambled = new StringBuilder();
			mgDataTab.buildXML(xmlUnscrambled, serializeTasks);
			if (shouldScrambleAndUnscrambleMessages) {
				xmlBuf.append(CommandsProcessorBase.Scramble(xmlUnscrambled
						.toString()));
			} else {
				xmlBuf.append(xmlUnscrambled);
				if (Logger.getInstance().getLogLevel()
						.compareTo(Logger.LogLevels.SERVER_MESSAGES) >= 0)
					Logger.getInstance().writeServerMessagesToLog(xmlUnscrambled.toString());
			}
		}

		xmlBuf.append("</xml>");
		return xmlBuf.toString();
	}

	/**
	 * Appends the header xml of the MGData collection to the message
	 */
	public final void appendHeaderXML(StringBuilder message) {
		MGDataCollection mgDataTab = MGDataCollection.getInstance();
		mgDataTab.appendHeaderXML(message);
	}

	/**
	 * Exit the client forcefully
	 */
	public final void Exit() {
		// The worker thread is interrupted before the GUI manager exits. interrupt only signals
		// the thread, so the worker may still be running, for example in its window wait, when
		// exit is called.
		abortWorkThread();

		Manager.exit();
	}

	/**
	 * Starts the WorkerThread thread
	 */
	private void startWorkThread() {
		// Create the thread object in the application's thread group
		_workerThread = new Thread(
				GlobalClass.GetApp().g_ThreadGroup,
				WorkThreadExecution, "WorkerThread", 256 * 1024);

		// The thread is created in the application's thread group, with the name WorkerThread and
		// a requested stack of 256 KB, which the platform may treat only as a hint.
		_workerThread.start();
	}

	/**
	 * Aborts the WorkerThread thread
	 */
	private void abortWorkThread() {
		if (_workerThread != null) // not started when the start failed before it
			_workerThread.interrupt();
	}

	/**
	 * Body of the worker thread. It registers a new connection state manager as a service, opens
	 * the session, then loops starting programs and running the events loop. Every way out,
	 * whether normal return, Exception or Error, ends in the finally block, which waits until only
	 * the main window is left and then exits the GUI manager.
	 */
	Runnable WorkThreadExecution = new Runnable() {
		public void run() {
			Misc.markWorkThread();

			// Execution properties must already be loaded; loadApplication starts this thread only
			// when the property set is not empty.
			Assert.assertTrue(_executionProps.size() > 0);

			IConnectionStateManager csm = ConnectionStateMachineBuilder
					.build();

			getInstance().setService(IConnectionStateManager.class, csm);

			try {
				// A failed session start returns at once, but the finally block still waits for
				// windows and exits the GUI manager.
				if (!CommandsProcessorManager.startSession())
					return;

				CommandsProcessorBase server = CommandsProcessorManager
						.getCommandsProcessor();

				MGDataCollection mgDataTab = MGDataCollection.getInstance();

				MGData startupMgData = mgDataTab.StartupMgData();

				// The startup MGData becomes current before the first program starts, so the start
				// and the events loop work against it.
				mgDataTab.setcurrMgdID(startupMgData.GetId());

				setApplicationExecutionStage(Enums.ApplicationExecutionStage.EXECUTING);

				// Each pass starts the programs unless the startup MGData is aborting, then runs
				// either the interactive events loop or the non-interactive loop for the single
				// non-interactive task that was returned. The loop only ends when the startup
				// MGData is aborting after a loop returns.
				while (true) {
					Task nonInteractiveTask = null;
					if (!startupMgData.getIsAborting())
						nonInteractiveTask = startProgram(false, false, false,
								server.buildArgList(), null);

					if (nonInteractiveTask == null) {
						// Display "Recent network activities" icon in
						// System Tray
						if (server instanceof RemoteCommandsProcessor) {
							((RemoteCommandsProcessor) server)
									.updateRecentNetworkActivitiesTooltip();
						}

						EventsManager.EventsLoop(startupMgData);
					} else {
						EventsManager.NonInteractiveEventsLoop(startupMgData,
								nonInteractiveTask);
					}

					if (startupMgData.getIsAborting())
						break; // stop loop if MG data was aborted
				}

				// Signals the end of work to the events manager before the finally block tears the
				// client down.
				EventsManager.setEndOfWork(true);
			} catch (Exception e) {
				e.printStackTrace();
				
				// A ServerError with code RQGNRC_INF_NO_RESULT skips the aborting-error handling.
				// Every other exception goes through processAbortingError, which can show a
				// dialog, send an unload and restart the process; failures there are only printed.
				if (!(e instanceof ServerError)
						|| ((ServerError) e).getCode() != ServerError.RQGNRC_INF_NO_RESULT)
					try {
						processAbortingError(e);
					} catch (HttpException e1) {
						e1.printStackTrace();
					} catch (Exception e1) {
						e1.printStackTrace();
					}

				// An HttpException also gets a fixed error message box, using the same error title
				// and style 16 as processAbortingError.
				if(e instanceof HttpException)
				{
					String title = getInstance().getMessageString(MsgInterface.BRKTAB_STR_ERROR);
					int style = 16; // error message box style
					
					Commands.messageBox(null, title,
						"Application not found or failed to connect to application location",
						style);
				}
				
				EventsManager.setEndOfWork(true);
			} catch (Error err)
			{
				err.printStackTrace();
			} finally {
				// wait until only the main window is left
				while(GlobalClass.GetApp().g_Windows.size() > 1)
				{
					// Polls every 50 ms. An interrupt, such as the one Exit sends, ends the wait
					// early so the exit still happens.
					try {
						Thread.sleep(50);
					} catch (InterruptedException ie) {
						break;
					}
				}
				Manager.exit();
			}
		}
	};

	/**
	 * Unloads the session when the application hosts offline work, and asserts that the stage is
	 * already TERMINATING. With a server context it queues an unload command on the startup MGData
	 * and sends it through the remote processor with a silent failure handler, putting the
	 * previous handler back afterwards. A ServerError there is swallowed; other exceptions
	 * propagate. If the remote send did not finish, the same command is queued again and run by
	 * the local processor, with the stage set to EXECUTING only for that call.
	 */
	public void closeMainProgramsForOfflineApplication() throws Exception {

		MGDataCollection mgDataTab = MGDataCollection.getInstance();

		Assert.assertTrue(applicationExecutionStage == Enums.ApplicationExecutionStage.TERMINATING);

		if (getHostsOfflineApplication()) {
			boolean executedOnServer = false;
			IClientCommand unloadCommand = CommandFactory
					.createUnloadCommand();

			// if we have a ContextID, we try to unload the session on the
			// server
			if (getContextID() != -1) {
				// Communication failures are handled silently while unloading.
				ICommunicationsFailureHandler communicationsFailureHandler = HttpManager
						.GetInstance().getCommunicationsFailureHandler();
				try {
					setApplicationExecutionStage(Enums.ApplicationExecutionStage.TERMINATING);
					HttpManager.GetInstance().setCommunicationsFailureHandler(
							new SilentCommunicationsFailureHandler());
					mgDataTab.StartupMgData().getCmdsToServer().add(unloadCommand);

					RemoteCommandsProcessor.getInstance().execute(
							CommandsProcessorBase.SendingInstruction.ONLY_COMMANDS);
					executedOnServer = true;
				} catch (ServerError e) {
				} finally {
					HttpManager.GetInstance().setCommunicationsFailureHandler(
							communicationsFailureHandler);
				}
			}

			if (!executedOnServer) {
				setApplicationExecutionStage(Enums.ApplicationExecutionStage.EXECUTING);
				mgDataTab.StartupMgData().getCmdsToServer().add(unloadCommand);
				LocalCommandsProcessor.getInstance().execute(
						CommandsProcessorBase.SendingInstruction.ONLY_COMMANDS);
				setApplicationExecutionStage(Enums.ApplicationExecutionStage.TERMINATING);
			}
		}
	}

	/**
	 * True unless the DisplayGenericError property equals N, ignoring case; a missing property
	 * counts as true.
	 */
	public boolean shouldDisplayGenericError() {
		boolean shouldDisplayGenericError = true;
		String displayGenericError = _executionProps
				.getProperty("DisplayGenericError");
		if ((displayGenericError != null)
				&& displayGenericError.equalsIgnoreCase("N"))
			shouldDisplayGenericError = false;
		return shouldDisplayGenericError;
	}

	/**
	 * - is used in several error handling places.
	 * 
	 * @param ex
	 *            - the exception that needs to be displayed
	 * 
	 * @throws Exception 
	 */
	public final void processAbortingError(Exception ex) throws Exception {
		// The dialog text is the exception's message when it has one, or is a ServerError, and
		// otherwise the exception's class name.
		String eMsg = null;

		if (ex instanceof ServerError)
			eMsg = ex.getMessage();
		else if (ex.getMessage() != null) { // display the message to user
			eMsg = ex.getMessage();
		} else {
			eMsg = ex.getClass().toString();
		}

		// With a cause, only the raw message is logged. Without one, a ServerError is logged
		// unless the level is exactly BASIC, and any other exception is always logged.
		if (ex.getCause() != null) {
			Logger.getInstance().writeErrorToLog(ex.getMessage());
		} else if (!(ex instanceof ServerError)
				|| Logger.getInstance().getLogLevel() != Logger.LogLevels.BASIC) {
			Logger.getInstance().writeErrorToLog(eMsg);
		}

		// Starts as the No result, so the HTML path, which shows no message box, never leads to a
		// restart.
		int rcMbox = 7; // "No" message box result
		boolean sendUnloadToServer = false;

		if (contextID != -1)
			sendUnloadToServer = true;

		// beep only if the application's main window is visible
		if (!getInstance().getIsHidden()) {
			Manager.beep();
		}
		// The current MGData is reset to 0 before the dialog and before the unload, which also
		// queues its command on MGData 0.
		MGDataCollection.getInstance().setcurrMgdID(0);

		String title = getInstance().getMessageString(MsgInterface.BRKTAB_STR_ERROR);
		int style = 16; // error message box style

		// With a requests pipe id set and an EOFException as the cause, the text becomes the
		// pipe-connection message followed by the part of the id after its first underscore.
		// Example: "pipe_42" shows "… 42"; with no underscore, indexOf gives -1 and the whole id
		// is shown.
		if (getInstance().getRequestsPipeID() != null
				&& ex.getCause() != null
				&& ex.getCause().getClass().getName().equals("java.io.EOFException")) {
			String requestsPipeID = getInstance().getRequestsPipeID();
			eMsg = getInstance().getMessageString(MsgInterface.STR_ERR_PIPE_CONNECTION) + " " + requestsPipeID.substring(requestsPipeID.indexOf('_') + 1);
		}
		// A message that starts with <HTML, ignoring case, is shown as content instead of in a
		// message box, and rcMbox keeps its No value.
		if (DotNetToJavaStringHelper.StartWithIgnoreCase(ex.getMessage(),
				"<HTML"))// check if exception is HTML
		{
			processHTMLContent(ex.getMessage());
		} else
			rcMbox = Commands.messageBox(null, title, eMsg, style);

		// The unload is skipped for the no-result and context-not-found server errors, even when a
		// context id exists.
		if (ex instanceof ServerError
				&& ((ServerError) ex).getCode() == ServerError.RQGNRC_INF_NO_RESULT) {
			sendUnloadToServer = false;
		}
		if (ex instanceof ServerError
				&& ((ServerError) ex).getCode() == ServerError.RQMRB_ERR_CTX_NOT_FOUND) {
			sendUnloadToServer = false;
		}

		if (sendUnloadToServer)
			try {
				// send uniUnload
				IClientCommand cmd = CommandFactory.createUnloadCommand();

				MGDataCollection.getInstance().getMGData(0).getCmdsToServer().add(cmd);

				CommandsProcessorManager.getCommandsProcessor().execute(
						CommandsProcessorBase.SendingInstruction.TASKS_AND_COMMANDS);
			} catch (Exception ex1) {
				Logger.getInstance().writeErrorToLog(ex1);
			}

		GUIManager.Instance().abort();

		// A restart happens only on the Yes result, 6. For a remote session whose CtxGroup
		// property equals the current context id, that group is removed first so the restarted
		// process starts a new one.
		if (rcMbox == 6) { // "Yes" message box result
			if (CommandsProcessorManager.getSessionStatus() == CommandsProcessorManager.SessionStatusEnum.REMOTE
					&& getInstance()._executionProps.get(
							"CtxGroup").equals(
							Long.toString(contextID)))
				getInstance()._executionProps.remove(
						"CtxGroup"); // use a new group!!

			if (getStartedFromStudio()) {
				// don't display the statistic information when restarting from Studio
				getInstance()._executionProps.set(
						"DisplayStatisticInformation", "N");
			}
			getInstance().restartAbortedProcess();
		}
	}

	/**
	 * Shows the given HTML text through the GUI manager's content display; when a current task
	 * exists, its form bounds are read into a rectangle first.
	 */
	public void processHTMLContent(String htmlContent) {
		Task currentTask = getInstance().EventsManager().getCurrTask();

		if (currentTask != null)
		{
			MgRectangle currentFormRect = new MgRectangle(0, 0, 0, 0);
			Commands.getBounds(currentTask.getForm(), currentFormRect);
		}

		GUIManager.Instance().showContent(htmlContent);
	}
	
	/**
	 * Logs every execution property between dashed lines when server-related logging or statistic
	 * display is on. Each line is the key padded to 35 characters, then " : ", then the value. The
	 * password value is always shown as ***. prgname becomes "description" ("name") when a
	 * different non-empty description exists, and HTTPCompressionLevel gets the actual level
	 * appended. Example: key server with value h1 prints "server" padded to 35 columns followed by
	 * " : h1".
	 */
	public final void writeExecutionPropertiesToLog() {
		if (Logger.getInstance().shouldLogServerRelatedMessages() || getInstance().getDisplayStatisticInfo()) // maybe we'll need to create a new switch for our logging needs
		{
			Logger.getInstance().writeToLog("-----------------------------------------------------------------------------", false);

			if (IsClickOnceDeployment()) {
				Logger.getInstance().writeToLog("Publish HTML containing the execution properties:", false);
				Logger.getInstance().writeToLog("-----------------------------------------------------------------------------", false);
			}

			Logger.getInstance().writeToLog("Execution Properties:", false);

			for (String key : _executionProps.AllKeys()) {
				String value;
				String line;

				if (key.equalsIgnoreCase("password")) {
					line = String.format("%1$-35s : ***", key);
				} else {
					value = _executionProps.get(key);

					if (key.equalsIgnoreCase("prgname")) {
						String prgDescription = getPrgDescription();
						if (!DotNetToJavaStringHelper.isNullOrEmpty(prgDescription) && !value.equals(prgDescription)) {
							value = String.format("\"%1$s\" (\"%2$s\")", prgDescription, value);
						}
					} else if (key.equalsIgnoreCase("HTTPCompressionLevel")) {
						value = String.format("%1$s (actual: %2$s)", value, getCompressionLevel());
					}

					line = String.format("%1$-35s : %2$s", key, value);
				}

				Logger.getInstance().writeToLog(line, false);
			}

			Logger.getInstance().writeToLog("-----------------------------------------------------------------------------", false);
		}
	}

	/**
	 * Moves focus to ctrl through the GUI manager with -1 as the second argument, prints a failure
	 * instead of throwing it, and always logs a warning naming this method.
	 */
	protected final void returnToCtrl(MgControl ctrl) {
		try {
			Manager.setFocus(ctrl, -1);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Logger.getInstance().writeWarningToLog("ClientManager.returnToCtrl");
	}

	/**
	 * comparison method for sorting tasks by depth: compare starting from the
	 * task which is most deep - so the order is reverse
	 * 
	 * @param task1
	 * @param task2
	 * @return
	 * @throws Exception 
	 */
	public static int CompareByDepth(Task task1, Task task2) throws Exception {
		// The arguments are swapped in the comparison so deeper tasks sort first. Example: task1
		// at depth 3 and task2 at depth 1 compare 1 with 3, which gives a negative result, so
		// task1 comes first.
		int depth1 = task1.getTaskDepth(false);
		int depth2 = task2.getTaskDepth(false);

		return ((Integer) depth2).compareTo(depth1);
	}

	/**
	 * Returns all the tasks that contain fields with the value of the .Net
	 * object Will be used for processing the .net object in blocker tasks of
	 * all the parent program tasks
	 * 
	 * @param dotNetObject
	 *            object retrieved from a variable that may contain an .net
	 *            object
	 */
	public final ArrayList<Task> getTasksByObject(Object dotNetObject) {
		Field fld;
		ArrayList<Task> tasks = new ArrayList<Task>();
		Task task;
		FieldsTable fldTab;

		// Resets the collection's task cursor and walks it with getNextTask until null. Each task
		// is added at most once, because the field scan breaks at the first field that holds the
		// object. A null object gives an empty list, and the assert only fires when assertions are
		// enabled.
		if (dotNetObject != null) {
			MGDataCollection mgDataTab = MGDataCollection.getInstance();

			mgDataTab.startTasksIteration();

			while ((task = mgDataTab.getNextTask()) != null) {
				fldTab = task.DataView().getFieldsTab();
				for (int i = 0; i < fldTab.getSize(); i++) {
					fld = (Field) fldTab.getField(i);
					if (fld.hasDotNetObject(dotNetObject)) { // check for net object
						tasks.add(task);
						break;
					}
				}
			}
		} else
			assert false;

		return tasks;
	}

	/**
	 * Close the current wide type control (e.g.: radiobutton that more then one
	 * column per line) inside MG
	 * 
	 * @param guiMgForm
	 * @param guiMgCtrl
	 * @throws Exception 
	 */
	public final void checkAndCloseWide(GuiMgForm guiMgForm,
			GuiMgControl guiMgCtrl) throws Exception {
		MgForm form = null;
		
		MgControl mgControl = null;
	
		if(guiMgCtrl instanceof MgControl )
			mgControl = (MgControl)guiMgCtrl;
	
		if(guiMgForm instanceof MgForm)
			form = (MgForm)guiMgForm;
		MgForm topMostForm;
		
		// The top-most form comes from the form when it is an MgForm, otherwise from the control.
		// The open wide control is processed only when the other control is a non-wide MgControl,
		// so moving within the wide control leaves it open.
		if(form != null)
			topMostForm = form.getTopMostForm();
		else if(mgControl != null)
			topMostForm = mgControl.getTopMostForm();
		else 
			topMostForm = null;


		if (topMostForm!= null && topMostForm.wideIsOpen() && 
				mgControl != null  && !mgControl.isWideControl()) // lose of focus was not done programmatically as a result of next/prev record
		{
			_guiEventsProcessor.processWide(topMostForm.getTopMostForm().getWideControl());
		}
	}

	/**
	 * 
	 * @return the last known focused task
	 */
	public final Task getLastFocusedTask() {
		return getLastFocusedTask(MGDataCollection.getInstance().getcurrMgdID());
	}

	/**
	 * 
	 * @return the last known focused task
	 */
	public final Task getLastFocusedTask(int mgdID) {
		return _lastFocusedTasks.getTask(mgdID);
	}

	/**
	 * returns the last control that had focus this value is set in
	 * ffocusDispatch() in EventsBuffer
	 * 
	 * @return returns the control which was last in focus. returns null if
	 *         answer is unknown or form is null
	 * @throws Exception 
	 */
	public final MgControl getCurrCtrl() throws Exception {
		// When the last runtime event has a task with a context task, returns the last focused
		// control of that context task's MGData; otherwise the GUI manager's no-argument overload
		// decides.
		RunTimeEvent rtEvnt = EventsManager.getLastRtEvent();
		return (rtEvnt != null && rtEvnt.getTask() != null && rtEvnt.getTask()
				.GetContextTask() != null) ? 
						GUIManager
								.getLastFocusedControl(rtEvnt.getTask()
										.GetContextTask().getMgdID())
				: GUIManager.getLastFocusedControl();
	}

	/**
	 * returns the last control that had focus this value is set in
	 * ffocusDispatch() in EventsBuffer
	 * 
	 * @return returns the task which was last in focus. returns null if answer
	 *         is unknown
	 * @throws Exception 
	 */
	public final Task getCurrTask() throws Exception {
		// Makes the same choice as getCurrCtrl but returns a task: the context task's MGData slot
		// when it is known, otherwise the slot of the current MGData.
		RunTimeEvent rtEvnt = EventsManager().getLastRtEvent();
		return (rtEvnt != null && rtEvnt.getTask() != null && rtEvnt.getTask()
				.GetContextTask() != null) ?
						 getLastFocusedTask(rtEvnt.getTask().GetContextTask().getMgdID()) : getLastFocusedTask();
	}

	/**
	 * Restarts the current executable with the current execution properties
	 */
	public final void restartAbortedProcess() {
		// The whole property set is stored as XML, URL-encoded in UTF-8 and passed as the only
		// argument to the new process; LoadExecutionProps treats an argument starting with %3c or
		// < as URL-encoded property XML.
		StringBuilder executionPropertiesXML = new StringBuilder();
		_executionProps.storeToXML(executionPropertiesXML);
		String executionPropertiesEncoded = HttpUtility.UrlEncode(
				executionPropertiesXML.toString(), Xml.Encoding.UTF_8);
		com.torrazo.richclient.util.Process.StartCurrentExecutable(executionPropertiesEncoded);
	}

	/**
	 * Sets the last focused task of the task's MGData
	 */
	public final void setLastFocusedTask(ITask iTask) {
		// The cast has no check, so only Task objects may be passed; the slot used is the task's
		// own MGData id, not the current one.
		Task task = (Task) iTask;
		int currMgdID = task.getMgdID();
		_lastFocusedTasks.setTaskAt(task, currMgdID);
	}

	/**
	 * Sets the last focused control of the control's task
	 */
	public final void setLastFocusedCtrl(MgControl ctrl) {
		GUIManager.setLastFocusedControl(ctrl.getTask(), ctrl);
	}

	protected final void modalWinsStackPush(int winNum) {
		_modalWinsStack.push(winNum);
	}

	/**
	 * @return the popped window number, or -1 if the stack is empty
	 */
	protected final int modalWinsStackPop() {
		Object winNum = null;
		int result = -1;

		if (_modalWinsStack.size() != 0)
			winNum = _modalWinsStack.pop();
		if (winNum != null)
			result = (Integer) winNum;

		return result;
	}

	/**
	 * @return the window number at the top of the stack, or -1 if the stack is
	 *         empty
	 */
	protected final int modalWinsStackPeek() {
		Object winNum = null;
		int result = -1;

		if (_modalWinsStack.size() != 0)
			winNum = _modalWinsStack.peek();
		if (winNum != null)
			result = (Integer) winNum;

		return result;
	}

	/**
	 * @return the message string of the given message id
	 */
	public final String getMessageString(String msgId) {
		return getLanguageData().getConstMessage(msgId);
	}

	/**
	 * Cleans the references that belong to the MGData of the given index
	 */
	public final void clean(int index) {
		// Clears everything that points at the MGData with this id: the GUI manager's last focused
		// control slot, the last out and over controls when they belong to it, and the last
		// focused task slot.
		GUIManager.deleteLastFocusedControlAt(index);

		if (_lastOutCtrl != null && _lastOutCtrl.getTask().getMGData().GetId() == index)
			_lastOutCtrl = null;

		if (_lastOverCtrl != null && _lastOverCtrl.getTask().getMGData().GetId() == index)
			_lastOverCtrl = null;

		if (_lastFocusedTasks != null)
			_lastFocusedTasks.setTaskAt(null, index);
	}

	public final TableCacheManager getTableCacheManager() {
		return _tableCacheManager;
	}

	/**
	 * @return the previous value of MoveByTab
	 */
	public final boolean setMoveByTab(boolean val) {
		// Returning the old value lets a caller set the flag around a tab move and then restore
		// the previous state by passing the result back.
		boolean currVal = MoveByTab;
		MoveByTab = val;
		return currVal;
	}

	public final ArrayList getPendingVarChangeEvents() {
		return _variableChangeEvts;
	}

	/**
	 * After this, the next getInstance builds a new manager whose properties are empty, so they
	 * must be loaded again before any startup method is used.
	 */
	public static void resetInstance() {
		if (_instance != null)
			_instance = null;
	}

	/**
	 * The first test runs without the lock so later calls stay cheap; the second test under the
	 * class lock stops two threads that both saw null from each constructing a manager.
	 */
	public static ClientManager getInstance() {
		if (_instance == null) {
			synchronized (ClientManager.class) {
				if (_instance == null)
					_instance = new ClientManager();
			}
		}
		return _instance;
	}

	/**
	 * Downloads an execution property document in the background. doInBackground fetches the URL
	 * and saves the text to private storage; on any failure it marks the connection as failed and
	 * returns the last saved copy, which is null when none exists. onPostExecute then loads the
	 * text and, when the properties are complete, clears cached client values, updates the server
	 * URL and loads the application; otherwise it follows a URL named in the properties or shows
	 * an error or the location prompt.
	 */
	private class GetUrlData extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
        	String url = params[0];
        	String ReturnValue = "";
        	try
        	{
        	    // No network is turned into an exception here so the catch block falls back to the
        	    // saved copy without attempting a connection.
        	    if (!NetworkUtil.isNetworkAvailable())
        	    	throw new Exception();
        		
        		// Only spaces are encoded; every other character of the URL is used as given.
        		url = HttpUtility.UrlEncodeSpaces(url);
        		URL Url = new URL(url);
        		URLConnection conn = Url.openConnection();
        		// Only the connect timeout is set, taken from URLRetrievalTimeout in milliseconds,
        		// 2000 by default.
        		conn.setConnectTimeout(getURLRetrievalTimeout());
        		InputStream in = conn.getInputStream();
        		byte[] Buffer = new byte[32 * 1024];
        		int ByteRead;
        		java.io.ByteArrayOutputStream content = new java.io.ByteArrayOutputStream();

        		// Reads 32 KB chunks until read returns 0 or -1, then decodes all collected bytes
        		// at once as UTF-8 so multibyte characters split across chunks stay intact.
        		while (true) {
        		    ByteRead = in.read(Buffer);
        		    if (ByteRead <= 0)
        		        break;
        		    content.write(Buffer, 0, ByteRead);
        		}
        		ReturnValue = content.toString("UTF-8");
        		
        		in.close();
        		// A successful download replaces the saved copy that later failed downloads fall
        		// back to.
        		saveURLExecutionProperties(ReturnValue);
        		return ReturnValue;
        	}
        	catch (Exception e)
        	{
        		isURLConnectionFailed = true;
        		return loadURLExecutionProperties();
        	}
        }
        
        @Override
        protected void onPostExecute(String result)
        {
        	super.onPostExecute(result);
        	
        	// Null comes from a failed download with no saved copy, and empty from an empty
        	// document. In both cases generic mode asks the user for a location, and otherwise a
        	// server error dialog is shown.
        	if (result != null && result.length() > 0) // got the content
        	{
        		// A new property set replaces the old one so values from earlier sources do not
        		// mix with the downloaded ones.
        		_executionProps = new MgProperties();
        	    _executionProps.loadFromXML(result);
	    		
        	    int propResult = checkExecutionProperties();
		    	if (propResult == RESULT_OK)
		    	{
		    		// Cached protocol, server, requester, program and URL values are cleared so
		    		// the getters read the new properties before the commands processor updates
		    		// its server URL.
		    		ResetClientParams();
		    		(CommandsProcessorManager.getCommandsProcessor()).updateServerUrl();
		    		try {
						loadApplication();
					} catch (Exception e) {
						e.printStackTrace();
					}
		    	}
		    	else
		    	{
		    		// Incomplete properties that name a URL start another download from it, so a
		    		// chain of property documents can be followed; without one, the location error
		    		// is shown.
		    		String Url = _executionProps.get("URL");
		    		if (Url != null && Url.length() > 0)
		    			downloadServerExecutionProperties(Url);
		    		else
		    			ShowErrorDialog("Application not found or failed to connect to application location");
		    	}
        	}
        	else
        		if (getGeneric())
        			RequsetUrlFromUser();
        		else
	        		ShowErrorDialog("Cannot access the server.");
        }

        /**
         * Runs when the task is cancelled, for example when downloadServerExecutionProperties
         * starts a new download over a running one, and shows the location error dialog.
         */
        protected void onCancelled ()
        {
        	super.onCancelled();
        	ShowErrorDialog("Application not found or failed to connect to application location");
        }
        
    }
	
	/**
	 * The most recent download, kept so a new request can cancel one that is still running.
	 */
	GetUrlData getUrlData = null;
	/**
	 * Points the commands processor at url, cancels any earlier download and starts a new one. A
	 * failure while starting shows the location error dialog instead of throwing.
	 */
	private void downloadServerExecutionProperties(String url)
	{
		try
		{
			(CommandsProcessorManager.getCommandsProcessor()).updateServerUrl(url);
			if (getUrlData != null)
				getUrlData.cancel(true);
			getUrlData = new GetUrlData();
			getUrlData.execute(url);
		}
		catch (Exception e)
		{
			ShowErrorDialog("Application not found or failed to connect to application location");
		}
	}

	/**
	 * Writes the text as UTF-8 to the private file URL_execution.properties, replacing any earlier
	 * copy; failures are only printed.
	 */
	private void saveURLExecutionProperties(String urlExecutionProperties)
	{
	     try {
			FileOutputStream out = GlobalClass.GetApp().openFileOutput("URL_execution.properties", Context.MODE_PRIVATE);
			out.write(urlExecutionProperties.toString().getBytes("UTF-8"));
			out.close();
	        } catch (FileNotFoundException e) {
			e.printStackTrace();
	        } catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the saved file back whole and returns it, or returns null when the file is missing or
	 * cannot be read.
	 */
	private String loadURLExecutionProperties()
	{
		String urlExecutionProperties = null;
		try {
			FileInputStream inputStream = GlobalClass.GetApp().openFileInput("URL_execution.properties");
			byte[] propertiesContentBytes = new byte[inputStream.available()];
			int offset = 0;
			int bytesRead;
			// Loops because one read may return fewer bytes than asked for; it stops when the
			// buffer is full or at end of stream.
			while (offset < propertiesContentBytes.length
					&& (bytesRead = inputStream.read(propertiesContentBytes, offset, propertiesContentBytes.length - offset)) != -1) {
				offset += bytesRead;
			}
			urlExecutionProperties = new String(propertiesContentBytes, 0, propertiesContentBytes.length,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return urlExecutionProperties;
	}

	/**
	 * Shows a dialog that cannot be cancelled. Its OK button exits the program when the URL came
	 * from the execution properties, and otherwise asks the user for a location, so a typed
	 * location that fails can be corrected.
	 */
	private void ShowErrorDialog(String ErrorMessage)
	{
		AlertDialog.Builder alert  = new AlertDialog.Builder(GlobalClass.GetApp().ActiveWindow);
        alert.setMessage(ErrorMessage);
		alert.setNegativeButton("OK", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	    	  if (_isUrlInExecutionProperties)
	    		  GlobalClass.GetApp().ExitProgram();
	    	  else
	    		  RequsetUrlFromUser();
	        }
        });		
		alert.setTitle(getMessageString(MsgInterface.BRKTAB_STR_ERROR));
		alert.setIcon(android.R.drawable.ic_delete);
		alert.setCancelable(false);
	    alert.show();
	}

	@SuppressWarnings({ "deprecation" })
	private void RequsetUrlFromUser()
	{
		AlertDialog.Builder alert  = new AlertDialog.Builder(GlobalClass.GetApp().ActiveWindow);
		alert.setTitle( "Application location");
		alert.setMessage("Please enter the application location");		 
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(GlobalClass.GetApp().getBaseContext());
		pref.edit();

		final EditText input = new EditText(GlobalClass.GetApp().ActiveWindow);
		input.setId(R.id.UrlID);
		alert.setView(input);
		input.setText(pref.getString("URL", "http://"));
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
		  SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(GlobalClass.GetApp().getBaseContext());
		  SharedPreferences.Editor prefEditor = pref.edit();
		  prefEditor.putString("URL", input.getText().toString());
		  prefEditor.commit();
		  dialog.dismiss();
		  downloadServerExecutionProperties(input.getText().toString());
		  }
		});
		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton) {
		    dialog.dismiss();
		    GlobalClass.GetApp().ExitProgram();
		  }
		});
		alert.setCancelable(false);
		alert.show();
	}
	
	/**
	 * Runs on the GUI thread: it marks the thread and initialises the GUI manager and the GUI.
	 * With a non-empty property set it then sets the compression level, the HTTP timeout, the
	 * events buffer and the log, refreshes the packaged cache, creates MGData 0 and starts the
	 * worker thread. startWorkThread returns at once, so the "Ended on" line is written as soon as
	 * the thread starts.
	 */
	private void loadApplication() throws Exception
	{
    	Misc.markGuiThread();

		GlobalClass.GetApp().StartProgram = true; 
		getInstance().InitGuiManager();
		guiStartup();

		if (getInstance()._executionProps.size() != 0) {

			getInstance().setCompressionLevel();
			getInstance().setHttpTimeoutAndNetworkRecoveryInterval(
					getInstance().getFirstHttpRequestTimeout(), 
					getInstance().getClientNetworkRecoveryInterval());

			// create the event buffer
			getInstance().EventsManager().init();

			// Initialize the log
			Logger.getInstance().initialize(
					getInstance().getInternalLogFile(),
					getInstance()
					.parseLogLevel(getInstance().getInternalLogLevel()),
					getInstance().getInternalLogSync(), getStartedFromStudio());

			// seed the cache with the server files the package brings, once per package update
			try {
				// Both conditions must hold. Recording the new time stamp afterwards keeps the
				// copy from running again until the next package update; an IO error is logged and
				// startup goes on.
				if (CacheUtils.cacheListFileExists() && CacheUtils.packageWasUpdated()) {
					CacheUtils.copyAssetsTree("cache");
					CacheUtils.updateAssetsTimeStamp();
				}
			} catch (IOException e) {
				Logger.getInstance().writeErrorToLog(e);
			}

			boolean authenticated=true;

			if (authenticated) {
				if (Logger.getInstance().getLogLevel() != Logger.LogLevels.NONE) {
					Logger.getInstance().writeToLog("", true);
					getInstance().writeHeaderToLog();
					Logger.getInstance().writeToLog(
							"Started on "
									+ DateTimeUtils.ToString(new Date(),
											"dd/MM/yyyy"), true);
				}
				// MGData 0 is created and added before the worker thread starts, because the
				// worker reads the startup MGData and its id right after opening the session.
				MGData mgd = new MGData(0, null, false);

				MGDataCollection.getInstance().addMGData(mgd, 0, true);

				getInstance().startWorkThread();

				if (Logger.getInstance().getLogLevel() != Logger.LogLevels.NONE)
					Logger.getInstance().writeToLog(
							OSEnvironment.EolSeq
									+ "Ended on "
									+ DateTimeUtils.ToString(
											new Date(),
											"dd/MM/yyyy") + OSEnvironment.EolSeq
											+ OSEnvironment.EolSeq, false);
			}
		}

	}
	/**
	 * Gives the GUI manager the shared environment, events manager, parser and MGData collection,
	 * sets the theme and debug-window options, and registers RemoteTaskService as the
	 * TaskServiceBase service. The debug window is allowed only when no internal log file is
	 * configured.
	 */
	private void InitGuiManager()
	{
		ClientManager Inst = getInstance();

		Manager.setEnvironment(Inst._environment);
		Manager.setEventsManager(Inst.EventsManager());
		Manager.setParser(Inst.getParser());
		Manager.setMGDataTable( MGDataCollection.getInstance());
		Manager.UseWindowsXPThemes (getUseWindowsXPThemes());
		Manager.CanShowDebugWindow(DotNetToJavaStringHelper.isNullOrEmpty(Inst.getInternalLogFile()));
		setService( TaskServiceBase.class, new RemoteTaskService());
	}
	/**
	 * Program entry point.
	 * 
	 * @param args
	 *            - command line arguments
	 * @throws Exception
	 */
	public static void _main(String[] args) throws Exception {
		// The first argument picks the mode. The encode or decode prefix, ignoring case, runs
		// NumUtil over the arguments after the GUI manager is set up. An argument starting with
		// SPAWN_AHEAD, case-sensitive, does nothing. Anything else, including no arguments, starts
		// execution.
		Misc.markGuiThread();
		if (args.length > 0
				&& DotNetToJavaStringHelper
						.StartWithIgnoreCase(args[0], ENCODE))
		{
			getInstance().InitGuiManager();
			NumUtil.EncodeDecode(args, NumUtil.NumUtilOperation.ENCODE);
		}
		else if (args.length > 0
				&& DotNetToJavaStringHelper
						.StartWithIgnoreCase(args[0], DECODE))
		{
			getInstance().InitGuiManager();
			NumUtil.EncodeDecode(args, NumUtil.NumUtilOperation.DECODE);
		}
		else if (args.length <= 0
				|| !((args[0]).startsWith(SPAWN_AHEAD)))
			getInstance().startExecution(args);
	}

	public void startExecution(String[] args) throws Exception {
		
		// The default-folder file is used only when there are no arguments. Complete properties
		// load the application directly. Otherwise, a non-generic set that did not fully load but
		// has a URL shows a connection error, and everything else goes through
		// loadApplicationFromUrl. Example: the single argument URL=x sets a property without
		// counting as loaded, so the connection error is shown.
		if (!ClientManager.IsClickOnceDeployment()) {
				RefObject<String[]> argsRef = new RefObject<String[]>(args);
				UseExecutionPropertiesFromDefaultFolder(argsRef);
				args = argsRef.argvalue;
		}
		// A packaged properties resource id of -1 means there is none; with no arguments as well
		// there is nothing to load, and only an error dialog is shown.
		if(args.length>0 || GlobalClass.GetApp().MainAct.getExecutionPropertiesResource() != -1)
		{
			boolean allreadyloaded = false;
			int result = -1; 
			
			// Properties are checked only when loading succeeded, so result stays -1, not
			// RESULT_OK, after a failed or key=value-only load.
			allreadyloaded = LoadExecutionProps(args);
			boolean isGeneric = getGeneric(); 
			if (allreadyloaded)
				result = checkExecutionProperties();
			
	    	if (result == RESULT_OK)
	    		loadApplication();
	    	else if (!isGeneric && !allreadyloaded && _executionProps.get("URL") != null)
	    		ShowErrorDialog("Cannot connect to the server");
	    	else
	    		loadApplicationFromUrl();
		}
		else
    		ShowErrorDialog("Cannot find Excection");
			
	}

	/**
	 * Uses the execution properties file of the default folder when no
	 * arguments were given
	 */
	private static void UseExecutionPropertiesFromDefaultFolder(RefObject<String[]> args) {
		// Only with no arguments: if the default properties file exists, the arguments become a
		// single /ini= argument naming it, which LoadExecutionProps then reads as a file.
		if (args.argvalue.length == 0) {
			String executionProperties = getExecutionPropertiesFileName();
			if (HandleFiles.isExists(executionProperties)) {
				args.argvalue = new String[] { CMD_LINE_INI + executionProperties };
			}
		}
	}
	
	/**
	 * True when the generic property is yes or y, ignoring case; a missing value or any other
	 * value is false.
	 */
	public boolean getGeneric() {
		String prop = _executionProps
				.getProperty("generic");
		if (prop != null && !prop.equals("")
				&& ((prop.equalsIgnoreCase("yes")) || (prop.equalsIgnoreCase("y")))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Tests protocol, server, requester, appname and prgname in that order and returns the code
	 * for the first one that is null or empty. Example: protocol and server set, requester empty
	 * and appname also missing gives RESULT_MISSING_REQUESTER (3).
	 */
	private int checkExecutionProperties() {

		int result = RESULT_OK;
		String protocol = getProtocol();
		String server = getServer();
		String requester = getRequester();
		String appName = getAppName();
		String prgName = getPrgName();

		if (protocol == null || protocol.equals(""))
			result = RESULT_MISSING_PROTOCOL;
		else if (server == null || server.equals(""))
			result = RESULT_MISSING_SERVER;
		else if (requester == null || requester.equals(""))
			result = RESULT_MISSING_REQUESTER;
		else if (appName == null || appName.equals(""))
			result = RESULT_MISSING_APP_NAME;
		else if (prgName == null || prgName.equals(""))
			result = RESULT_MISSING_PRG_NAME;

		return result;
	}

	/**
	 * Read fresh on each call, unlike getHttpReq, which caches the value and trims its slashes.
	 */
	private String getRequester() {
		return this._executionProps
				.getProperty("requester");
	}

	/**
	 * Looks for a location first in the URL property, then in url, then in the URL saved in shared
	 * preferences. Finding it in either property marks the URL as coming from the execution
	 * properties, which makes the error dialog exit instead of prompting. With nothing found, the
	 * user is prompted and no download starts here.
	 */
	private void loadApplicationFromUrl()
	{
		boolean isUrlFound = false;		
		String url = _executionProps.get("URL");
		if (url != null && !url.equals(""))
		{
			isUrlFound = true;
			_isUrlInExecutionProperties = true;
		}
		else
		{
			url = _executionProps.getProperty("url");
			if (url != null && !url.equals("")) {
				isUrlFound = true;
				_isUrlInExecutionProperties = true;
			} else {
				url = PreferenceManager.getDefaultSharedPreferences(GlobalClass.GetApp().getBaseContext()).getString("URL", "");
				if (url.equals(""))
					RequsetUrlFromUser();
				else
					isUrlFound = true;
			}
		}

		if (isUrlFound)
			downloadServerExecutionProperties(url);
	}
	
	/**
	 * Writes the client version and the COMPUTERNAME environment value as two log lines.
	 */
	public final void writeHeaderToLog() {
		Logger.getInstance().writeToLog(
				String.format("Client version : %1$s", clientVersion), true);

		Logger.getInstance().writeToLog(
				String.format("Client computer: %1$s",
						OSEnvironment
								.get("COMPUTERNAME")),
				true);
	}

	/**
	 * Initialises the GUI manager only once; later calls do nothing.
	 */
	public static void guiStartup() {
		if (!Manager.isInitialized()) {
			Manager.init();
		}
	}

	/**
	 * Unlike guiStartup, this initialises the GUI manager unconditionally and passes the theme
	 * choice.
	 */
	public static void preSpawnGuiStartup(boolean useWindowsXPThemes) {

		Manager.init(useWindowsXPThemes);
	}

	/**
	 * Returns what echoWebRequester reports for serverUrl, with true as its second argument.
	 */
	public static boolean preSpawnHTTP(String serverUrl) throws Exception {

		return RemoteCommandsProcessor.echoWebRequester(serverUrl, true);
	}

	public final Uri getServerURL() {
		boolean recrateURI = false;

		if (this._serverUrl == null)
			recrateURI = true;
		if (this._serverUrl != null && this._serverUrl.toString().contains("null"))
			recrateURI = true;

		if (recrateURI) {
			String url = getProtocol()
					+ "://"
					+ getServer()
					+ "/"
					+ getHttpReq();
			
			try {

				this._serverUrl = Uri.parse(url);
				assert (this._serverUrl.getScheme().equals("http")) || (this._serverUrl.getScheme().equals("https") || (this._serverUrl.getScheme().equals("file")));
			} catch (Exception e) {
			}
		}

		return this._serverUrl;
	}

	/**
	 * Returns whether a whole property document was loaded. With no packaged resource, each
	 * argument is handled by its form: text starting with %3c or < is URL-decoded XML; /ini=,
	 * ignoring case, names a file that may carry |STARTED_FROM_STUDIO; the bare
	 * STARTED_FROM_STUDIO word sets that flag; anything else is a key=value pair that does not
	 * count as loaded. With a resource, only that resource is read.
	 */
	public final boolean LoadExecutionProps(String[] args) {

		boolean succeeded = false;
		Xml.Encoding utf8Encoding = Xml.Encoding.UTF_8;

		if (GlobalClass.GetApp().MainAct.getExecutionPropertiesResource() == -1)  {
			for (int i = 0; i < args.length; i++) {
				if ((args[i].startsWith("%3c")) || (args[i].startsWith("<"))) {
					String xml;
	
					// it is the content of the url
					try {
						xml = HttpUtility.UrlDecode(args[i], utf8Encoding);
						_executionProps.loadFromXML(xml, utf8Encoding.toString());
						succeeded = true;
					} catch (RuntimeException ex) {
						Logger.getInstance().writeErrorToLog(ex);
					}
				} else if (args[i].toLowerCase().startsWith(CMD_LINE_INI)) {
					String fileName = args[i].substring(CMD_LINE_INI.length());
	
					// if the filename contains "|" then it is a String
					// representing 2 parameters [0]:fileName [1]:Started from
					// studio
					// Example of such String: "uniprs.ini|StartedFromStudio"
					if (fileName.contains("|")) {
						
						// The -1 limit keeps trailing empty parts. Example: "a.xml|" splits into
						// two parts and then fails the STARTED_FROM_STUDIO check, while
						// "a.xml|StartedFromStudio" gives the file a.xml and sets the flag.
						String[] fileNamePairs = fileName.split("[|]",-1);
						Assert.assertTrue((fileNamePairs.length == 2)
								&& fileNamePairs[1].startsWith(STARTED_FROM_STUDIO));
						fileName = fileNamePairs[0];
						setStartedFromStudio(true);
					}
	
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(GlobalClass.GetApp());
	        		alertDialogBuilder.setMessage("Arguments start with \"/ini=\"");
					
					String XMLdata;
					try {
						
						XMLdata = HandleFiles.readToString(fileName, utf8Encoding);
						_executionProps.loadFromXML(XMLdata,utf8Encoding.toString());
						succeeded = true;
					} catch (RuntimeException ex) {
						Logger.getInstance().writeErrorToLog(ex);
					}
				}
				// Else if it is the started from studio parameter
				else if (args[i].equals(STARTED_FROM_STUDIO)) {
					setStartedFromStudio(true);
				} else {// if command line argument is formatted as string split
					// to key=value
					// break it down to key value
					String[] keyValuePair = args[i] .split(Pattern.quote("="), 2);
					_executionProps.set(keyValuePair[0], keyValuePair[1]);
				}
			}
		}
		else
		{
			// The resource id comes from the main activity; the resource text is read as UTF-8 and
			// always counts as loaded.
			int FileId = GlobalClass.GetApp().MainAct.getExecutionPropertiesResource();
			String XMLdata = HandleFiles.readToString(FileId, GlobalClass.GetApp().getApplicationContext(), utf8Encoding);
			_executionProps.loadFromXML(XMLdata,utf8Encoding.toString());
			succeeded = true;
		}

		return succeeded;
	}

	/**
	 * copying execution properties
	 * 
	 * @return copy of the execution properties
	 */
	public final MgProperties copyExecutionProps() {

		return _executionProps.clone();
	}

	/**
	 * set username
	 */
	public final void setUsername(String username) {
		_executionProps
				.set("userName", username);
	}

	/**
	 * set password
	 */
	public final void setPassword(String password) {
		_executionProps
				.set("password", password);
	}

	/**
	 * whether to skip authentication window or not
	 */
	public final void setSkipAuthenticationDialog(boolean value) {
		this._executionProps
				.set("SkipAuthentication",
						Boolean.valueOf(value).toString());
	}

	/**
	 * globalparams - tag in the session element (belonging to startup execute)
	 */
	public final void setGlobalParams(String val) {
		// A null value removes the key instead of storing null, so getGlobalParams then returns
		// null.
		if (val != null) {
			_executionProps.set(
					"globalparams", val);
		} else {
			_executionProps
					.remove("globalparams");
		}
	}

	/**
	 * returns the bool that indicates whether or not to log the server's log in
	 * the client's
	 */
	public final boolean getLogClientSequenceForActivityMonitor() {
		// True only when the property equals Y, ignoring case; a missing property gives false.
		boolean bRet = false;
		String logSeqProp = _executionProps
				.getProperty("LogClientSequenceForActivityMonitor");
		if (logSeqProp != null) {
			if (logSeqProp.compareToIgnoreCase("Y") == 0)
				bRet = true;
		}
		return bRet;
	}

	/**
	 * globalparams - tag in the session element (belonging to startup execute)
	 */
	public final String getGlobalParams() {

		return this._executionProps
				.getProperty("globalparams");
	}

	/**
	 * 
	 * @return the Protocol property
	 */
	public final String getProtocol() {
		// Cached after the first non-null read; a null result is looked up again on the next call,
		// so a property added later is still found.
		if (_protocol == null) {
			_protocol = _executionProps
					.getProperty("protocol");
		}
		return _protocol;
	}

	/**
	 * 
	 * @return the Server property
	 */
	public final String getServer() {
		if (_server == null) {
			_server = _executionProps
					.getProperty("server");
		}

		return _server;
	}

	/**
	 * 
	 * @return the HttpReq property
	 */
	public final String getHttpReq() {
		// Cached after trimming. Example: "/cgi/req//" is cached as "cgi/req"; all leading and
		// trailing slashes go and inner ones stay.
		if (_httpReq == null) {
			_httpReq = _executionProps
					.getProperty("requester");
			// Remove the slashes from the beginning and the end if exist
			if (_httpReq != null) {
				while (_httpReq.startsWith("/")) {
					_httpReq = _httpReq.substring(1);
				}
				while (_httpReq.endsWith("/")) {
					_httpReq = _httpReq.substring(0, _httpReq.length() - 1);
				}
			}
		}

		return _httpReq;
	}

	/**
	 * 
	 * @return the AppName property
	 */
	public final String getAppName() {
		if (_appName == null) {
			_appName = _executionProps
					.getProperty("appname");
		}

		return _appName;
	}

	/**
	 * Clears only the connection-related caches and the server URL; the description, local id,
	 * requests pipe id and debug value keep their cached values.
	 */
	public final void ResetClientParams() {
		_appName = null;
		_prgName = null;
		_prgArgs = null;
		_httpReq = null;
		_protocol = null;
		_serverUrl = null;
		_server = null;
	}
	
	/**
	 * 
	 * @return the PrgName property
	 */
	public final String getPrgName() {
		if (_prgName == null) {
			_prgName = _executionProps
					.getProperty("prgname");
		}

		return _prgName;
	}

	/**
	 * 
	 * @return the PrgDescription property
	 */
	public final String getPrgDescription() {
		if (_prgDescription == null) {
			_prgDescription = _executionProps
					.getProperty("prgdescription");
		}

		return _prgDescription;
	}

	/**
	 * 
	 * @return the PrgArgs property
	 */
	public final String getPrgArgs() {
		if (_prgArgs == null) {
			_prgArgs = _executionProps
					.getProperty("arguments");
		}

		return _prgArgs;
	}

	/**
	 * 
	 * @return the LocalID property
	 */
	public final String getLocalID() {
		if (_localId == null) {
			_localId = _executionProps
					.getProperty("localid");
		}

		return _localId;
	}

	/**
	 * 
	 * @return the DebugClient property
	 */
	public final String getDebugClient() {
		// Only the exact string true sets the cached value to DEBUG_CLIENT=1. Any other value
		// leaves it null, so the property is read again on the next call.
		if (_debugClient == null) {
			String value = _executionProps
					.getProperty("debugclient");
			if (value != null && value.equals("true"))
				_debugClient = "DEBUG_CLIENT=1";
		}
		return _debugClient;
	}

	/**
	 * @return whether or not to display statistic information at program
	 *         termination
	 */
	public final boolean getDisplayStatisticInfo() {
		// True only for Y, ignoring case; setDisplayStatisticInfo writes Y or N.
		boolean bRet = false;
		String logSeqProp = _executionProps
				.getProperty("DisplayStatisticInformation");
		if (logSeqProp != null) {
			if (logSeqProp.compareToIgnoreCase("Y") == 0)
				bRet = true;
		}
		return bRet;
	}

	/**
	 * True unless the value is n, ignoring case; a missing property counts as true.
	 */
	public boolean getConnectOnStartup() {
		String connectOnStartup = 
				_executionProps.getProperty("ConnectOnStartup");
		
		return connectOnStartup == null || DotNetToJavaStringHelper.CompareOrdinal(
				connectOnStartup.toLowerCase(Locale.getDefault()), "n") != 0;
	}

	/**
	 * @param value
	 */
	public final void setDisplayStatisticInfo(boolean value) {
		_executionProps.set("DisplayStatisticInformation",
				value ? "Y" : "N");
	}

	/**
	 * 
	 * @return the InternalLogFile property
	 */
	public final String getInternalLogFile() {

		return _executionProps.get("InternalLogFile");
	}

	/**
	 * internal log file
	 */
	public final void setInternalLogFile(String value) {
		_executionProps
				.set("InternalLogFile", value);
	}

	/**
	 * 
	 * @return the InternalLogLevel property
	 */
	public final String getInternalLogLevel() {

		return _executionProps.get("InternalLogLevel");
	}

	/**
	 * internal log level
	 */
	public final void setInternalLogLevel(String value) {
		_executionProps
				.set("InternalLogLevel", value);
	}

	/**
	 * 
	 * @return the InternalLogSync property
	 */
	public final String getInternalLogSync() {
		return _executionProps.get("InternalLogSync");
	}

	/**
	 * compression Level
	 */
	public final void setCompressionLevel() {

		// Always sets NONE, whatever the HTTPCompressionLevel property says;
		// writeExecutionPropertiesToLog shows this value as the actual level.
		_compressionLevel = "NONE";
	}

	public final String getCompressionLevel() {
		return _compressionLevel != null ? _compressionLevel : "NONE";
	}

	/**
	 * UseWindowsXPThemes
	 */
	public static boolean getUseWindowsXPThemes() {
		// Only the exact, case-sensitive value Y gives true.
		boolean UseWindowsXPThemesBOOL = false;

		String UseWindowsXPThemes = getInstance()._executionProps
				.getProperty("UseWindowsXPThemes");

		if (UseWindowsXPThemes != null) {
			UseWindowsXPThemesBOOL = UseWindowsXPThemes.equals("Y");
		}

		return UseWindowsXPThemesBOOL;
	}

	/**
	 * 
	 * @return the Username property
	 */
	public final String getUsername() {
		return _executionProps.getProperty("userName");
	}

	/**
	 * 
	 * @return the Password property
	 */
	public final String getPassword() {
		return _executionProps.getProperty("password");
	}

	/**
	 * @return the CtxGroup property
	 */
	public final String getCtxGroup() {
		return _executionProps
				.getProperty("CtxGroup");
	}

	/**
	 * CtxGroup
	 */
	public final void setCtxGroup(String CtxGroup) {
		_executionProps.set(
				"CtxGroup", CtxGroup);
	}

	/**
	 * @return the ExternalAuthentication URL
	 */
	public final Uri getExternalAuthenticationURL() {
		return getURLFromExecutionProperties("ExternalAuthentication");
	}

	/**
	 * @return the ExternalPasswordChange URL
	 */
	public final Uri getExternalPasswordChangeURL() {
		return getURLFromExecutionProperties("ExternalPasswordChange");
	}

	public final Uri getURLFromExecutionProperties(String executionProp) {
		Uri url = null;
		String urlStr = _executionProps.get(executionProp);
		if (urlStr != null) {
			if (urlStr.startsWith("/")) {
				// relative URL - add server protocol, server, port
				urlStr = getProtocol() + "://" + getServer() + urlStr;
			}
			try {
				url = Uri.parse(urlStr);
				assert (url.getScheme().equals("http")) || url.getScheme().equals("https");
			} catch (Exception e) {
			}
		}

		return url;
	}

	/**
	 * @return the ExternalUserPrefix property
	 */
	public final String getExternalUserPrefix() {
		return _executionProps
				.get("ExternalUserPrefix");
	}

	/**
	 * Only the exact value Y turns right-to-left logon on.
	 */
	public final boolean IsLogonRTL() {
		String logonRTL = _executionProps
				.get("LogonRTL");

		return logonRTL != null && (logonRTL.compareTo("Y") == 0);
	}

	/***
	 * defintion of exexcution tags refering to logon form
	 **/
	public final Uri getLogonWindowIconURL() {
		return getURLFromExecutionProperties("LogonWindowIconURL");
	}

	public final Uri getLogonWindowImageURL() {
		return getURLFromExecutionProperties("LogonImageURL");
	}

	public final String getLogonWindowTitle() {
		return _executionProps.get("LogonWindowTitle");
	}

	public final String getLogonGroupTitle() {
		return _executionProps.get("LogonGroupTitle");
	}

	public final String getLogonMsgCaption() {
		return _executionProps.get("LogonMessageCaption");
	}

	public final String getLogonUserIdCaption() {
		return _executionProps.get("LogonUserIDCaption");
	}

	public final String getLogonPasswordCaption() {
		return _executionProps
				.get("LogonPasswordCaption");
	}

	public final String getLogonOKCaption() {
		return _executionProps.get("LogonOKCaption");
	}

	public final String getLogonCancelCaption() {
		return _executionProps.get("LogonCancelCaption");
	}

	public final String getLogonChangePasswordCaption() {
		return _executionProps
				.get("LogonChangePasswordCaption");
	}

	public final String getChangePasswordWindowTitle() {
		return _executionProps
				.get("ChangePasswordWindowTitle");
	}

	public final String getChangePasswordOldPasswordCaption() {
		return _executionProps
				.get("ChangePasswordOldPasswordCaption");
	}

	public final String getChangePasswordNewPasswordCaption() {
		return _executionProps
				.get("ChangePasswordNewPasswordCaption");
	}

	public final String getChangePasswordConfirmPasswordCaption() {
		return _executionProps
				.get("ChangePasswordConfirmPasswordCaption");
	}

	public final String getChangePasswordMismatchMsg() {
		return _executionProps
				.get("ChangePasswordMismatchMessage");
	}

	/**
	 * 
	 * @return the SkipAuthenticationDialog property
	 */
	public final boolean getSkipAuthenticationDialog() {
		// True only for the exact text true, which is what setSkipAuthenticationDialog stores for
		// true.
		String prop = _executionProps
				.getProperty("SkipAuthentication");

		return !DotNetToJavaStringHelper.isNullOrEmpty(prop)
				&& (Boolean.toString(true).equals(prop));
	}

	/**
	 * 
	 * @return the EnvVars property
	 */
	public final String getEnvVars() {
		return _executionProps.getProperty("envvars");
	}

	/**
	 * 
	 * @return the RequestsPipeID property
	 */
	public final String getRequestsPipeID() {
		if (_requestsPipeId == null) {
			_requestsPipeId = _executionProps
					.getProperty("requestsPipeID");
		}

		return _requestsPipeId;
	}

	/**
	 * 
	 * @return the WasSpawnedForParallelProgram property
	 */
	public final boolean wasSpawnedForParallelProgram() {
		// Only the exact value Y counts as a parallel spawn.
		String executionPropertyValue = _executionProps
				.get("ParallelExecution");

		return (executionPropertyValue != null) && (executionPropertyValue
				.compareTo("Y") == 0);
	}

	public final boolean getDisableVersionUpdate() {
		return false;
	}

	public final void initPipe() {

	}

	/**
	 * 
	 * @return the FirstHTTPRequestTimeout
	 */
	public int getFirstHttpRequestTimeout() {

		// The property is in seconds and the result in milliseconds: 30 gives 30000. Zero or a
		// negative value falls back to the HttpManager default, and a non-numeric value throws
		// NumberFormatException.
		if (_executionProps
				.getProperty("FirstHTTPRequestTimeout") != null) {
			int timeout = Integer
					.parseInt(_executionProps
							.getProperty("FirstHTTPRequestTimeout"));

			if (timeout > 0)
				return (timeout * 1000);
		}

		return HttpManager.DEFAULT_OFFLINE_HTTP_TIMEOUT;
	}

	/**
	 * 
	 * @return the URLRetrievalTimeout
	 */
	public int getURLRetrievalTimeout() {

		// Same rule as getFirstHttpRequestTimeout: seconds in, milliseconds out, with 2000 ms when
		// the property is missing or not positive.
		if (_executionProps
				.getProperty("URLRetrievalTimeout") != null) {
			int timeout = Integer
					.parseInt(_executionProps
							.getProperty("URLRetrievalTimeout"));

			if (timeout > 0)
				return (timeout * 1000);
		}

		return 2000;// 2 seconds
	}

	private int _clientNetworkRecoveryInterval = -1; // For now - always zero

	/**
	 * 
	 * @return the ClientNetworkRecoveryInterval
	 */
	public final int getClientNetworkRecoveryInterval() {
		if (_clientNetworkRecoveryInterval == -1) {
			_clientNetworkRecoveryInterval = 0;
		}
		return _clientNetworkRecoveryInterval;
	}

	/**
	 * Sets an HTTP timeout to be used for requests to the server
	 * 
	 * @param httpTimeout
	 * @param clientNetworkRecoveryInterval
	 */
	public void setHttpTimeoutAndNetworkRecoveryInterval(int httpTimeout,
			int clientNetworkRecoveryInterval) {
		// Apply it to HTTP manager
		HttpManager.GetInstance().setHttpTimeout(httpTimeout);
	}

	private int _debugClientNetworkRecovery = -1; // No debug recovery by
													// default

	public int getDebugClientNetworkRecovery() {
		return _debugClientNetworkRecovery;
	}

	/**
	 * @return the HTTPExpect100Continue property, always true
	 */
	public final boolean getHTTPExpect100Continue() {

		return true;
	}

	/**
	 * Goes over all the tasks, and if it's the first time, then it does a
	 * "first record cycle"
	 * for the task's second and later subforms, the roles are set to false
	 * after
	 * their first record cycle was done while creating the form
	 * This section is relevant only if the first subform's role is set to true
	 * in this way the following subforms 1stRecordCycle was done normally from
	 * createForm
	 * 
	 * @throws Exception 
	 */
	public final void doFirstRecordCycle() throws Exception {
		// For every task of every non-aborting MGData, non-subform interactive tasks get their
		// tabbing order recomputed. Tasks at the current start program level run their first
		// record cycle once, guarded by the form's ignore flag. The flag is set before the cycle,
		// so a nested call made during the cycle skips that task.
		MGDataCollection mgDataTab = MGDataCollection.getInstance();

		for (int j = 0; j < mgDataTab.getSize(); j++) {
			MGData mgd = mgDataTab.getMGData(j);
			if (mgd != null && !mgd.getIsAborting()) {
				for (int i = 0; i < mgd.getTasksCount(); i++) {
					Task task = mgd.getTask(i);
					if (task != null) {
						MgForm form = task.getForm();
						if (form != null && !task.IsSubForm()
								&& task.isInteractive())
							form.RecomputeTabbingOrder(true);
						if (form != null && task.isCurrentStartProgLevel()
								&& !form.getIgnoreFirstRecordCycle()) {
							form.setIgnoreFirstRecordCycle(true);
							task.doFirstRecordCycle();
						}
					} // end 'if there is a next task'
				}
			}
		}
	}

	/**
	 * Immediately after a refresh table comes from server, we go over and
	 * clean
	 * the DoSubformPrefixSuffixFlag from True to False for all tasks inside
	 * all MGDatas
	 * 
	 */
	public final void cleanDoSubformPrefixSuffix() {
		// Clears the flag on every task of every non-aborting MGData, so only flags set after this
		// call are seen by execAllSubformRecordCycle.
		MGDataCollection mgDataTab = MGDataCollection.getInstance();

		// Goes over the MGDatas
		for (int j = 0; j < mgDataTab.getSize(); j++) {
			MGData mgd = mgDataTab.getMGData(j);
			if (mgd != null && !mgd.getIsAborting()) {
				int length = mgd.getTasksCount();
				for (int i = 0; i < length; i++) {
					Task task = mgd.getTask(i);
					task.DoSubformPrefixSuffix(false);
				}
			}
		}
	}

	/**
	 * Executes parent recordPrefix, and parent recordSuffix immediately
	 * after a refresh table comes from server -
	 * only for non aborting tasks.
	 * 
	 * @throws Exception 
	 */
	public final void execAllSubformRecordCycle() throws Exception {
		// Handles only subform tasks whose DoSubformPrefixSuffix flag is still set. Parent record
		// prefix is switched off during the handling and back on afterwards. The record prefix
		// runs with true as its third argument, and the record suffix runs only if the prefix did
		// not set the stop flag; both run inside fresh execution stacks.
		MGDataCollection mgDataTab = MGDataCollection.getInstance();

		for (int j = 0; j < mgDataTab.getSize(); j++) {
			MGData mgd = mgDataTab.getMGData(j);
			if (mgd != null && !mgd.getIsAborting()) {
				int length = mgd.getTasksCount();
				for (int i = 0; i < length; i++) {
					Task task = mgd.getTask(i);
					// Parent record can be changed by movefirst (while doing the
					// prefix) and need to be performed (suffix)
					if (task.IsSubForm() && task.DoSubformPrefixSuffix())
					{
						task.setPerformParentRecordPrefix(false);
						EventsManager.pushNewExecStacks();
						EventsManager.handleInternalEvent(task, EventsManagerEnums.INTERNAL_EVENT_RECORD_PREFIX,
								true);
						if (!EventsManager.getStopExecutionFlag())
							EventsManager.handleInternalEvent(task,
									EventsManagerEnums.INTERNAL_EVENT_RECORD_SUFFIX);
						EventsManager.popNewExecStacks();
						task.setPerformParentRecordPrefix(true);
					}
				}
			}
		}
	}

	/**
	 * Executes subform RecordPrefix, and parent recordSuffix
	 * immediately after refresh table is received from server
	 * 
	 * @param cmdsToServer
	 *            commands to server
	 * @param cmdToServer
	 *            command that will cause refresh table from server
	 * @param exp
	 *            the expression
	 * @param task
	 * @throws Exception 
	 */
	public final void execRequestWithSubformRecordCycle(
			CommandsTable cmdsToServer, IClientCommand cmdToServer,
			Expression exp, Task task) throws Exception {
		// The flags are cleared before sending, so the record cycle afterwards acts only on
		// subforms whose flag was set again while this request was processed.
		cleanDoSubformPrefixSuffix();

		cmdsToServer.add(cmdToServer);

		CommandsProcessorBase commandsProcessor;
		
		// An ExecOperCommand that carries an operation is routed by that operation; any other
		// command is routed by the task.
		if(cmdToServer instanceof ExecOperCommand && ((ExecOperCommand)cmdToServer).getOperation() != null)
			commandsProcessor = CommandsProcessorManager
					.getCommandsProcessor(((ExecOperCommand)cmdToServer).getOperation());
		else
			commandsProcessor = CommandsProcessorManager
				.getCommandsProcessor(task);
		
		commandsProcessor.execute(CommandsProcessorBase.SendingInstruction.TASKS_AND_COMMANDS,
				CommandsProcessorBase.SessionStage.NORMAL, exp);
		execAllSubformRecordCycle();
	}

	/**
	 * set rights hash key from xml.
	 * reinstalls menu according to new rights
	 * 
	 * @throws Exception 
	 */
	public final void setRightsHashKey(String newRights) throws Exception {

		// The key is trimmed before comparing, so keys that differ only in surrounding spaces
		// count as equal and do not rebuild the menu.
		String hashKey = newRights.trim();
		if (!_rightsHashKey.equals(hashKey)) {
			_rightsHashKey = hashKey; // else the same rights.
			// Destroy menu and rebuild according to rights
			Manager.MenuManager().destroyAndRebuild();
		}
	}

	/**
	 * @return hash key from xml
	 */
	public final String getRightsHashKey() {

		return _rightsHashKey;
	}

	/**
	 * @return user rights - vector of rights that were sent from server
	 */
	public final UserRights getUserRights() {

		return _userRights;
	}

	/**
	 *Get the dataSource Id according to real index of db number
	 * 
	 *@param taskCtlIdx
	 *Index of the Task
	 *@param realIdx
	 *Index of the dataBase
	 *
	 */
	public DataSourceId getDataSourceId(int taskCtlIdx, int realIdx) {

		return dbhRealIdxInfoTab.getDataSourceId(taskCtlIdx, realIdx);
	}

	public final boolean isDelayInProgress() {
		return _delayInProgress;
	}

	public final void setDelayInProgress(boolean delayInProgress) {
		this._delayInProgress = delayInProgress;
	}

	/**
	 * Reads the user rights hash key from the current tag
	 */
	public final void fillRightsKeyData() throws Exception {
		// Works on the current self-closing tag. The index is moved past the userRightsHashCode
		// name, and the rest is split on double quotes; token 0 is expected to be the attribute
		// name and token 1 its value, which is applied only when the name is exactly val. The
		// index then moves past />. With no /> ahead, only an error is logged and the index stays.
		int endContext = getInstance().getParser().getXMLdata()
				.indexOf("/>", getInstance().getParser().getCurrIndex());
		if (endContext != -1
				&& endContext < getInstance().getParser().getXMLdata().length()) {
			// For better performance we handle only the Tag+attribute
			// here.
			String tag = getInstance().getParser().getXMLsubstring(endContext);
			getInstance().getParser().add2CurrIndex(
					tag.indexOf("userRightsHashCode")
							+ "userRightsHashCode".length());

			ArrayList<String> tokensVector = XmlParser.getTokens(
					getInstance().getParser().getXMLsubstring(endContext),
					"\"");
			Logger.getInstance().writeDevToLog(
					"in ClientManager.fillRightsKeyData: "
							+ Misc.CollectionToString(tokensVector));

			String attribute = tokensVector.get(0);
			String valueStr = tokensVector.get(1);

			if (attribute.equals("val")) {
				setRightsHashKey(valueStr);
			}

			// advance to the end of the tag
			getInstance().getParser().setCurrIndex(
					endContext + "/>".length());

		} else {
			Logger.getInstance().writeErrorToLog(
					"in  ClientManager.fillRightsKeyData() out of string bounds", "ClientManager",
					"fillRightKeyData");
		}
	}

	/**
	 * Reads the user rights from the current tag
	 */
	public final void fillUserRights() {
		// Takes the text starting five characters after the start of val, which skips val and the
		// two characters after it, then drops the last character. Example: val="R1,R2" becomes
		// R1,R2. The index is moved to the end of the tag only when a /> was found.
		int endContext = getInstance().getParser().getXMLdata().indexOf(
				"/>", getInstance().getParser().getCurrIndex());
		if (endContext != -1
				&& endContext < getInstance().getParser().getXMLdata().length()) {
			// For better performance we handle only the Tag+attribute
			// here.
			String rights = getInstance().getParser().getXMLsubstring(endContext);
			//Cut the string according to the known index of the value
			rights = rights.substring(rights.indexOf("val")+"val".length()+2 );
			//Remove the last character of the string
			rights = rights.substring(0, rights.length()-1) + rights.substring(rights.length());
			_userRights.fillUserRights(rights);

			// advance to the end of the tag
			getInstance().getParser().setCurrIndex2EndOfTag();
		}
	}

	/**
	 * Reads the real indexes of the databases from the current tag
	 */
	public void fillDbhRealIdxs() {

		// Uses the same extraction as fillUserRights and passes the value between the quotes to
		// the real-index table.
		int endContext = getInstance().getParser().getXMLdata().indexOf(
				"/>", getInstance().getParser().getCurrIndex());
		if (endContext != -1
				&& endContext < getInstance().getParser().getXMLdata().length()) {
			// For better performance we handle only the Tag+attribute
			// here.
			String realIdxs = getInstance().getParser().getXMLsubstring(endContext);
			realIdxs = realIdxs.substring(realIdxs.indexOf("val")+"val".length()+2 );
			//Remove the last character of the string
			realIdxs = realIdxs.substring(0, realIdxs.length()-1);
			dbhRealIdxInfoTab.fillDbhRealIdxs(realIdxs);

			// advance to the end of the tag
			getInstance().getParser().setCurrIndex2EndOfTag();
		}
	}

	/**
	 * @throws Exception 
	 */
	public final void fillGlobalParams() throws Exception {
		// set next to index of globalparams
		String XMLdata = getInstance().getParser().getXMLdata();
		// After the val token is stored as the globalparams property, the index moves to the next
		// < after the tag, or to the end of the data when none follows, instead of just past />.
		int endContext = getInstance().getParser().getXMLdata().indexOf(
				"/>", getInstance().getParser().getCurrIndex());
		if (endContext != -1 && endContext < XMLdata.length()) {
			// For better performance we handle only the Tag+attribute
			// here.
			String tag = getInstance().getParser().getXMLsubstring(endContext);
			getInstance().getParser().add2CurrIndex(
					tag.indexOf("globalparams")
							+ "globalparams".length());

			ArrayList<String> tokensVector = XmlParser.getTokens(
					getInstance().getParser().getXMLsubstring(endContext),
					"\"");
			assert (tokensVector.get(0).equals("val"));
			setGlobalParams(tokensVector.get(1));

			// Advance to the next tag
			endContext = XMLdata.indexOf("<", endContext);
			if (endContext == -1)
				endContext = XMLdata.length();
			getInstance().getParser().setCurrIndex(endContext);
		}
	}

	/**
	 * 
	 * @throws Exception 
	 */
	public final void fillCacheFilesMap() throws Exception {
		// set next to index of cachedFile
		String XMLdata = getInstance().getParser().getXMLdata();
		// Tokens 1 and 3 hold the filepath and cacheUrl values. A blank cache URL leaves the
		// mapping unchanged. Otherwise the server-to-client file map gets the pair, and the file
		// name is also collected when a folder or wildcard request is pending.
		int endContext = XMLdata.indexOf("/>", getInstance().getParser()
				.getCurrIndex());
		if (endContext != -1
				&& endContext < getInstance().getParser().getXMLdata().length()) {
			// For better performance we handle only the Tag+attribute
			// here.
			String tag = getInstance().getParser().getXMLsubstring(endContext);
			getInstance().getParser().add2CurrIndex(
					tag.indexOf("cachedFile")
							+ "cachedFile".length());

			ArrayList<String> tokensVector = XmlParser.getTokens(
					getInstance().getParser().getXMLsubstring(endContext),
					"\"");

			assert (tokensVector.get(0).equals("filepath"));
			assert (tokensVector.get(2).equals("cacheUrl"));

			String fileName = tokensVector.get(1);
			String fileUrl = tokensVector.get(3);

			if (!DotNetToJavaStringHelper.isNullOrEmpty(fileUrl.trim())) {
				RemoteCommandsProcessor server = RemoteCommandsProcessor
						.getInstance();
				server.getServerFilesToClientFiles().put(fileName, fileUrl);
				
				if (server.getServerFileToClientHelper() != null && server.getServerFileToClientHelper().getRequestedForFolderOrWildcard())
				{
					server.getServerFileToClientHelper().ServerFileNames.add(fileName);
				}
			}

			// Advance to the next tag
			endContext = XMLdata.indexOf("<", endContext);
			if (endContext == -1)
				endContext = XMLdata.length();
			getInstance().getParser().setCurrIndex(endContext);
		}
	}

	/**
	 * Is ClickOnce deployment detection
	 * 
	 * @return true, if this is ClickOnce deployment
	 */
	public static boolean IsClickOnceDeployment() {
		// Always false, so startExecution always tries the default-folder file and the properties
		// log never writes the publish header.
		return false;
	}

	/**
	 * @return the global Unique Session ID
	 */
	public final String getGlobalUniqueSessionID() {
		return _globalUniqueSessionId;
	}

	/**
	 * @return the path of the default execution properties file
	 */
	private static String getExecutionPropertiesFileName() {
		// Fixed absolute path of the default properties file, used only when the client is started
		// with no arguments.
		return "/sdcard/MagicSetup/execution.properties";
	}

	/**
	 * @return the key of the "variable changed" events handler objects
	 *         collection
	 */
	public final int getVarChangeDNObjectCollectionKey() {
		return _varChangeDnObjectCollectionKey;
	}

	/**
	 * Stores the server's version and reports that an update is needed when the client version is
	 * null or differs, ignoring case. Example: "1.2" against "1.2" gives false.
	 */
	public boolean versionUpdateRequired(String serverVersionStr) {
		_serverVersion = serverVersionStr;

		return (clientVersion == null || !clientVersion
				.equalsIgnoreCase(_serverVersion));
	}

	/**
	 * The server responded with "updating self".
	 * We need to download the ria modules, update ourselves and restart.
	 */
	public final void versionUpdate() throws Exception {
		// Downloads each listed module into a RIAModules folder under the cache folder. One
		// request URL is built from the server URL, context, group and module name, and each
		// request puts a new session counter value in place of {0}. A RuntimeException stops the
		// remaining downloads without reporting.
		String[] clientBinariesList = { "uniControls.dll",
				"uniNativeWrapper.dll", "uniUtils.dll",
				"uniGUI.dll", "uniRC.exe" };
		String tempRIAModulesDir = CacheUtils.getCacheFolderName()
				+ Path.DirectorySeparatorChar() + "RIAModules";
		HandleFiles.createDir(tempRIAModulesDir);

		tempRIAModulesDir = tempRIAModulesDir
				+ Path.DirectorySeparatorChar();
		CommandsProcessorBase server = RemoteCommandsProcessor
				.getInstance();
		String versioningUrl = getServerURL()
				+ "?RICHCLIENT=Y&USEV24RIAERRORFORMAT=Y&UTF8TRANS=Y&CTX="
				+ contextID + "&SESSION={0}&CTXGROUP=" + getCtxGroup()
				+ "&arguments=" + HttpUtility.UrlEncode("-A<RichClient file=\"", Xml.Encoding.UTF_8) + "{1}"
				+ HttpUtility.UrlEncode("\"/>", Xml.Encoding.UTF_8);

		// download new versions of updated binaries to version folder
		try {
			for (String clientBinary : clientBinariesList) {
				byte[] filecontent = server.getContent(versioningUrl
						.replace("{0}", String.valueOf(server.IncrementSessionCounter()))
						.replace("{1}", clientBinary), false);
				HandleFiles.writeToFile(tempRIAModulesDir + clientBinary,
						filecontent);
			}
		} catch (RuntimeException ex) {
		}
		}			

	/**
	 * Returns an UpdateFrom tag naming the module folder, followed by the URL-encoded property
	 * XML, in the same encoding restartAbortedProcess uses.
	 */
	private String buildArgumentsForUpdating(String clientModulesPath) {

		StringBuilder executionPropertiesXML = new StringBuilder();
		_executionProps.storeToXML(executionPropertiesXML);
		String executionPropertiesEncoded = HttpUtility.UrlEncode(
				executionPropertiesXML.toString(), Xml.Encoding.UTF_8);
		String updateFromTag = "<" + "UpdateFrom" + "= "
				+ clientModulesPath + " /> ";
		return updateFromTag + executionPropertiesEncoded;
	}

	/**
	 * @return the _tempDnObjectCollectionKeys
	 */
	public final ArrayList<Integer> getTempDNObjectCollectionKeys() {

		return this._tempDnObjectCollectionKeys;
	}

	/**
	 * 
	 * Used by vars class to fetch form resource files (bitmaps + icons) from
	 * server
	 * 
	 * @param requestedURL
	 * @throws Exception 
	 */
	public final byte[] getRemoteContent(String requestedURL,
			boolean decryptResponse) throws Exception {
		return RemoteCommandsProcessor.getInstance().getContent(
				requestedURL, decryptResponse);
	}

	/**
	 * @param inLocate
	 *            Specifies whether we are now in the process of incremental
	 *            locate.
	 */
	public final void SetInIncrementalLocate(boolean inLocate) {
		_inIncrementalLocate = inLocate;
	}

	/**
	 * @return whether we are now in incremental locate
	 */
	public final boolean InIncrementalLocate() {
		return _inIncrementalLocate;
	}

	/**
	 * processes the task data from TSK command
	 * 
	 * @throws Exception 
	 */
	public final void processTaskURL() throws Exception {
		// Replaces the taskURL tag at the parser's position with the task's source text. The
		// content is read from the cache URL in token 1, and each [: marker in it is replaced, in
		// order, by the next entry of the reference list in token 3. The result is placed between
		// the data before the tag and the data after the element's end. The parser data is then
		// swapped and its index moved back to where the tag began, so parsing continues with the
		// expanded task.
		String xmlData = getInstance().getParser().getXMLdata();
		Logger.getInstance().writeServerMessagesToLog("Task Data: " + xmlData);
		int endTaskUrlIdx = xmlData.indexOf(">", getParser()
				.getCurrIndex());

		assert (endTaskUrlIdx != -1)
				&& (endTaskUrlIdx < xmlData.length());
		ArrayList<String> tokensVector;

		String tag = getParser().getXMLsubstring(endTaskUrlIdx);
		getParser().add2CurrIndex(
				tag.indexOf("taskURL")
						+ "taskURL".length());

		tokensVector = XmlParser.getTokens(
				getParser().getXMLsubstring(endTaskUrlIdx), "\"");

		// <taskURL> tag (represents a task's data)
		String taskCacheURL = tokensVector.get(1);
		String refListStr = tokensVector.get(3);

		byte[] byteArr = ApplicationSourcesManager.getInstance().readSource(taskCacheURL);

		String taskContentOriginal;
		try {
	        taskContentOriginal = new String(byteArr, 0, byteArr.length,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new Exception("Unable to parse task info, due to unsupported encoding.");
		} catch (RuntimeException ex) {
			throw new Exception("Unable to parse task info, due to unsupported encoding.");
		}

		// Steps back over the tag name and its leading <. Example: with the index on the < of
		// <taskURL, the earlier advance added 1 + 7 = 8, and this subtracts 8, so the prefix ends
		// just before the tag.
		StringBuilder taskContentFinal = new StringBuilder(xmlData.substring(0,
				getParser().getCurrIndex()
						- ("taskURL".length() + 1)));
		java.util.Iterator refList = getReflist(refListStr, ';', true, -1);

		// Each marker is two characters long. Example: "a[:b[:c" with references x and y becomes
		// "axbyc"; the assert only checks the list length when assertions are enabled.
		int currIdx = taskContentOriginal.indexOf("[:");
		int prevIdx = 0;

		// replace each "[:" placeholder with the next reference
		while (currIdx != -1) {
			assert (refList.hasNext());
			taskContentFinal
					.append(taskContentOriginal.substring(prevIdx, currIdx));
			taskContentFinal.append(refList.next());
			currIdx += 2;
			prevIdx = currIdx;
			currIdx = taskContentOriginal.indexOf("[:", prevIdx);
		}

		taskContentFinal.append(taskContentOriginal.substring(prevIdx));
		// Drops everything up to and including the first > after the opening tag's end, which is
		// expected to close the taskURL element.
		taskContentFinal.append(xmlData.substring(
				xmlData.indexOf(">", endTaskUrlIdx + 1) + 1));
		xmlData = taskContentFinal.toString();
		Logger
				.getInstance()
				.writeServerMessagesToLog(taskCacheURL + " ------->");
		Logger.getInstance().writeServerMessagesToLog(xmlData);

		// we change the entire string and then update the index
		getParser().setXMLdata(xmlData);
		// The index is moved back by the same 8-character step, so it now points at the start of
		// the inserted task text.
		getParser().setCurrIndex(
				getParser().getCurrIndex()
						- ("taskURL".length() + 1));
	}

	/**
	 * decomposes the .Net context reference list which is sent from the server
	 * to activate .Net methods and variables.
	 * The Iterator objects sent from this method conatin only the relevant data
	 * (the tokens and not the separators).
	 * the list is a string built from tokens and separators that represent .Net
	 * method call context.
	 * 
	 * @param data
	 *            the context reference list which is sent from the server
	 * @param delim
	 *            the delimiter of the tokens
	 */
	private Iterator getReflist(String data, char delim, boolean trunc,
			int maxTokens) {
		// Parsing starts at index 1, so the first character of data is always skipped. Tokens
		// split on delim, and a backslash escapes the next character; when trunc is false the
		// backslash is kept unless the next character is delim. A positive maxTokens stops early,
		// while -1 never does. The text after the last delimiter is always added. Example:
		// ";a;b\;c" with ';' and trunc true gives "a" and "b;c".
		StringBuilder currStr = new StringBuilder();
		char curr;
		ArrayList<String> list = new ArrayList<String>();
		int tokensCnt = 0;

		for (int i = 1; i < data.length(); i++) {
			curr = data.charAt(i);
			if (curr != '\\' && curr != delim)
				currStr.append(curr);
			else if (curr == delim) {
				list.add(currStr.toString());
				currStr = new StringBuilder();
				tokensCnt++;
				if (tokensCnt == maxTokens)
					break;
			} else if (curr == '\\') {
				if (!trunc && data.charAt(i + 1) != delim)
					currStr.append(data.charAt(i));
				i++;
				currStr.append(data.charAt(i));
			}
		}

		list.add(currStr.toString());

		return list.iterator();
	}

	public Object getService(Class serviceType) {
		return _servicesManager.getService(serviceType);
	}

	public void setService(Class serviceType, Object value) {
		_servicesManager.setService(serviceType, value);
	}

	/**
	 * Beeping follows the STARTED_FROM_STUDIO flag and nothing else.
	 */
	public boolean getShouldBeep() {
		return getStartedFromStudio();
	}

}

/*
 * Exercises the Logger singleton under Robolectric and reads what it wrote back from ShadowLog,
 * split by priority. Each test sets a level, writes through the per-kind methods and checks which
 * lines appear and their shape. Because every test shares one logger, tearDown sets its level back
 * to NONE, and setUp empties the captured log so counts see only the current test. The tests cover
 * level filtering, errors that are written at any level, messages held while accumulating, and the
 * single comma-separated record that BASIC writes for each HTTP message.
 */
package com.torrazo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import android.util.Log;

import com.torrazo.richclient.util.IDisposable;

/** The Logger writes by level, holds messages back while accumulating and writes BASIC HTTP records. */
@RunWith(RobolectricTestRunner.class)
public class LoggerTest {
	// the level checks go through the singleton
	private final Logger logger = Logger.getInstance();

	@Before
	public void setUp() {
		// Without this, lines from earlier tests would inflate the sizes checked below.
		ShadowLog.clear();
		// lines of the GUI and worker threads carry no thread id
		Misc.markGuiThread();
	}

	@After
	public void tearDown() {
		// The level lives on the shared instance, so it would otherwise leak into the next test.
		logger.setLogLevel(Logger.LogLevels.NONE);
	}

	/**
	 * Keeps the message text of captured entries at one priority, in write order;
	 * lines(Log.DEBUG), for example, leaves out the error lines.
	 */
	private static List<String> lines(int priority) {
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			if (item.type == priority)
				lines.add(item.msg);
		return lines;
	}

	@Test
	public void supportLevelWritesSupportAndServerMessagesButNotDevelopmentOnes() {
		// At SUPPORT the support and server writes pass, while the dev and gui writes are dropped,
		// which is why exactly two debug lines follow.
		logger.initialize("log.txt", Logger.LogLevels.SUPPORT, "M", false);
		logger.writeSupportToLog("support", true);
		logger.writeServerToLog("server");
		logger.writeDevToLog("dev");
		logger.writeGuiToLog("gui");

		List<String> debug = lines(Log.DEBUG);
		assertEquals(2, debug.size());
		// "HH:mm:ss.f": tenths of a second after the seconds
		assertTrue(debug.get(0), debug.get(0).matches("\\d\\d:\\d\\d:\\d\\d\\.\\d  SUPPORT: support"));
		assertTrue(debug.get(1), debug.get(1).endsWith("Server: server"));

		// errors are written at any level, NONE included
		logger.setLogLevel(Logger.LogLevels.NONE);
		logger.writeServerToLog("dropped");
		logger.writeErrorToLog(new IllegalStateException("broken"));
		// Still two: the server message written at NONE was dropped, and the exception went to the
		// error priority.
		assertEquals(2, lines(Log.DEBUG).size());
		String error = lines(Log.ERROR).get(0);
		// The error line names the exception class, the source file that threw it and its message.
		assertTrue(error, error.contains("IllegalStateException") && error.contains("LoggerTest.java") && error.contains("broken"));
		// a plain message carries the frames of the calling thread
		logger.writeErrorToLog("plain");
		List<String> errors = lines(Log.ERROR);
		assertTrue(errors.get(errors.size() - 1).contains("LoggerTest.java"));
	}

	@Test
	public void accumulatedMessagesAreWrittenOnlyWhenFlushedAndDisposingEndsTheAccumulation() {
		logger.setLogLevel(Logger.LogLevels.DEVELOPMENT);
		// The returned handle ends the accumulation when disposed; flushing or discarding alone
		// leaves it on.
		IDisposable accumulation = logger.accumulateMessages();
		logger.writeDevToLog("held");
		assertTrue(logger.isAccumulatingMessages());
		// Held messages reach the log only through a flush.
		assertTrue(ShadowLog.getLogs().isEmpty());
		logger.flushAccumulatedMessages();
		assertTrue(lines(Log.DEBUG).get(0).endsWith("DEV: held"));

		logger.writeDevToLog("dropped");
		// Throws away "dropped", so only the flushed line and the direct one are counted below.
		logger.discardAccumulatedMessages();
		accumulation.dispose();
		assertFalse(logger.isAccumulatingMessages());
		logger.writeDevToLog("direct");
		// One line from the flush and one written directly once accumulation ended.
		assertEquals(2, lines(Log.DEBUG).size());
		assertTrue(lines(Log.DEBUG).get(1).endsWith("DEV: direct"));
	}

	@Test
	public void basicLevelWritesOneRecordPerHttpMessageAndNothingElse() {
		logger.setLogLevel(Logger.LogLevels.BASIC);
		logger.writeServerToLog("not at BASIC");
		logger.writeBasicToLog(Logger.MessageDirection.MESSAGE_LEAVING, "ctx1", 3, "client", "server1", 0, 303,
				new Header[] { new BasicHeader("uniA", "1"), new BasicHeader("uniB", "2") }, 42);
		List<String> debug = lines(Log.DEBUG);
		assertEquals(1, debug.size());
		// The message on the server side produced nothing at BASIC. The headers run together as
		// "name: value" with nothing between them, and the final 42 ends the record.
		assertTrue(debug.get(0), debug.get(0).matches("RIA, \\d+,MSGL,ctx1,3,client,-,server1,-,-,uniA: 1uniB: 2,42"));
	}
}

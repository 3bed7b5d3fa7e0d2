/*
 * Formats client log lines and writes them through one shared Logger, filtering each write by the
 * configured LogLevels value. The level methods decide whether to write and add a prefix, then
 * every path ends at _logWriter, which starts as a Logcat writer. accumulateMessages and
 * stopMessageAccumulation swap _logWriter for a LogAccumulator and back, so writes made in between
 * reach the accumulator. Error lines are written at ERROR priority at any level, and each error
 * call can beep when shouldBeep is set.
 */
package com.torrazo.util;

import com.prirara.java.elemnts.DotNetToJavaStringHelper;
import com.torrazo.richclient.util.IDisposable;
import com.torrazo.unipaas.Manager;
import com.torrazo.util.Logging.ILogWriter;
import com.torrazo.util.Logging.LogAccumulator;
import com.torrazo.util.Logging.LogSyncMode;
import com.torrazo.util.Logging.LogcatLogWriter;

import java.util.Date;
import java.util.Locale;

import junit.framework.Assert;

import org.apache.http.Header;
import org.apache.http.HttpStatus;

public class Logger {

	/**
	 * The order matters: the support, GUI and dev writers pass when the level is at or after
	 * theirs, and BASIC, declared last, is excluded from them by a separate check because it
	 * selects the compact request log of writeBasicToLog instead.
	 */
	public enum LogLevels {
		NONE, SERVER, SERVER_MESSAGES, SUPPORT, GUI, DEVELOPMENT, BASIC
	}

	public enum MessageDirection {
		MESSAGE_LEAVING, MESSAGE_ENTERING
	}

	private static Logger  instance;
	private final String     FILE_NAME               = "Logger";
	private LogLevels        logLevel                = LogLevels.NONE;
	public boolean          shouldBeep;
	private ILogWriter       _logWriter              = new LogcatLogWriter();
	/**
	 * Innermost active accumulator, or null when none is active; isAccumulatingMessages reads it.
	 */
	private LogAccumulator   _accumulator            = null;

	public LogLevels getLogLevel() {
		return this.logLevel;
	}

	public void setLogLevel(LogLevels newLogLevel) {
		this.logLevel = newLogLevel;
	}

	public boolean getShouldBeep() {
		return this.shouldBeep;
	}

	public void setShouldBeep(boolean newShouldBeep) {
		this.shouldBeep = newShouldBeep;
	}

	/**
	 * Creates the shared instance on first use, taking the class lock only while none exists and
	 * checking again inside it so two threads cannot both create one.
	 */
	public static Logger getInstance() {
		if (instance == null) {
			synchronized (Logger.class) {
				if (instance == null) {
					instance = new Logger();
				}
			}
		}

		return instance;
	}

	public Logger() {
	}

	/**
	 * Sets the level and beep flag; an exception here is reported through writeDevToLog, which
	 * writes only at DEVELOPMENT.
	 */
	public void initialize(String internalLogFileName, LogLevels logLevel, String internalLogSync, boolean shouldBeep) {
		try {
			LogSyncMode logSync = LogSyncMode.SESSION;

			this.logLevel = logLevel;
			this.shouldBeep = shouldBeep;

			if (!DotNetToJavaStringHelper.isNullOrEmpty(internalLogSync)) {
				if (DotNetToJavaStringHelper.StartWithIgnoreCase(internalLogSync, "M")) {
					logSync = LogSyncMode.MESSAGE;
				} else if (DotNetToJavaStringHelper.StartWithIgnoreCase(internalLogSync, "F")) {
					logSync = LogSyncMode.FLUSH;
				}
			}

		} catch (Exception e) {
			writeDevToLog("ClientManager.init(): " + e.getMessage());
		}
	}

	/**
	 * An exact match, not a threshold: with the level at GUI, shouldLog(SERVER) is false.
	 */
	public boolean shouldLog(LogLevels aLogLevel) {
		return (logLevel == aLogLevel);
	}

	/**
	 * True for SERVER, SERVER_MESSAGES, SUPPORT and DEVELOPMENT, false for NONE, GUI and BASIC,
	 * since every test is an exact match.
	 */
	public boolean shouldLogServerRelatedMessages() {
		return (shouldLogExtendedServerRelatedMessages() || getInstance().shouldLog(LogLevels.SERVER) 
				) && logLevel != LogLevels.BASIC;
	}

	public boolean shouldLogExtendedServerRelatedMessages() {
		return (getInstance().shouldLog(LogLevels.SERVER_MESSAGES) ||
				getInstance().shouldLog(LogLevels.SUPPORT) ||
				getInstance().shouldLog(LogLevels.DEVELOPMENT)) && logLevel != LogLevels.BASIC;
	}

	public void writeToLog(String msg, boolean openIfNecessary) {
		// At NONE a line is still written when openIfNecessary is true. The line holds the time,
		// then "Thread <id>, " for a thread that is neither the GUI nor the work thread, then the
		// message, at DEBUG priority.
		if (logLevel != LogLevels.NONE || openIfNecessary) {		
			Date now = new Date();
			String s = String.format("%s %s %s",
					DateTimeUtils.ToString(now, "HH:mm:ss.f"),
					((!Misc.isGuiThread()) && (!Misc.isWorkThread())) ? String.format("Thread %d, ", Thread.currentThread().getId()) : "",
					msg);
			_logWriter.writeLine(android.util.Log.DEBUG, s);
		}
	}
	
	// Writes the message as is with the given priority, regardless of the log level.
	public void writeToLog(String msg, boolean openIfNecessary, int priority) {
		_logWriter.writeLine(priority, msg);
	}

	public void writeServerToLog(String msg) {
		if (shouldLogServerRelatedMessages()) {
			writeToLog("Server: " + msg, false);
		}
	}

	public void writeServerMessagesToLog(String msg) {
		if (shouldLogExtendedServerRelatedMessages()) {
			writeToLog("Server#: " + msg, false);
		}
	}

	public void writeSupportToLog(String msg, boolean skipLine) {
		// With the level at GUI this writes, because GUI comes after SUPPORT, while writeDevToLog
		// does not; skipLine true leaves out the separator line otherwise added after an
		// end-of-line.
		if (logLevel.compareTo(LogLevels.SUPPORT) >= 0 && logLevel != LogLevels.BASIC) {
			if (skipLine) {
				writeToLog("SUPPORT: " + msg, false);
			} else {
				writeToLog("SUPPORT: " + msg + OSEnvironment.EolSeq + "-----------------------------------------------------------------------------------------------------------", false);
			}
		}
	}

	public void writeGuiToLog(String msg) {
		if (logLevel.compareTo(LogLevels.GUI) >= 0 && logLevel != LogLevels.BASIC) {
			writeToLog(msg, false);
		}	
	}
	
	public void writeDevToLog(String msg) {
		if (logLevel.compareTo(LogLevels.DEVELOPMENT) >= 0 && logLevel != LogLevels.BASIC) {
			writeToLog("DEV: " + msg, false);
		}	
	}
	
	public void writeBasicToLog(MessageDirection messageDirection, String contextID, long sessionCounter, String clientID, String serverID, long responseTime, int statusCode, Header[] httpHeaders,
			long contentLength) {

		// Runs only at BASIC, the level every other filtered writer skips.
		if (logLevel != LogLevels.BASIC) {
			return;
		}
		
		// Headers are joined with no separator, then the whole text is trimmed and each CRLF
		// becomes "|", so the record stays on one line.
		String httpHeadersString = "";
		for (int i = 0; i < httpHeaders.length; i++) {
			httpHeadersString += httpHeaders[i].toString();
		}

		httpHeadersString = httpHeadersString.trim().replace("\r\n", "|");
		// Locale.US keeps the numbers in plain digits; a response time of 0 and a status of 303
		// (SC_SEE_OTHER) are both written as "-".
		String msg = String.format(Locale.US, "RIA, %d,%s,%s,%d,%s,-,%s,%s,%s,%s,%d", android.os.Process.myPid(), messageDirection == MessageDirection.MESSAGE_LEAVING ? "MSGL" : "MSGE", contextID,
				sessionCounter, clientID, serverID, responseTime != 0 ? String.valueOf(responseTime) : "-", statusCode != HttpStatus.SC_SEE_OTHER ? String.valueOf(statusCode) : "-", httpHeadersString,
				contentLength);
		_logWriter.writeLine(android.util.Log.DEBUG, msg);
	}

	public void writeBasicErrorToLog(String contextID, long sessionCounter, String clientID, String serverID, Exception ex) {
		Assert.assertTrue(getLogLevel() == LogLevels.BASIC);
		String msg = String.format("RIA,%s,%s,%d,-,%s,%s,-,-,-,%s %s", "RES", contextID, sessionCounter, clientID, serverID, ex.getCause(), ex.getMessage());
		_logWriter.writeLine(android.util.Log.DEBUG, msg);
	}
	
	
	public  void writeErrorToLog(String msg) {
		// The three-argument writeToLog ignores the level, so errors are always written, with the
		// current thread's stack appended.
		writeToLog("ERROR: " + msg  + OSEnvironment.getStackTrace(), true, android.util.Log.ERROR);
		if (shouldBeep) {
				SoundBeep();
		}
		
	}
	
	 public final void writeErrorToLog(String msg,String File,String Method) {
		 writeToLog("ERROR: " + msg +"In File:"+File+":"+Method  , true,android.util.Log.ERROR);
		    if (shouldBeep) {
		    	SoundBeep();
		    }
		    	
		}
	/**
	 * Writes the cause and description, then one ERROR line per frame with file, class and line
	 * number.
	 */
	public final void writeErrorToLog(String Cause , String Descr , StackTraceElement[] Stack) {
		writeToLog("ERROR: " + Cause  +"Descr :"+Descr , true, android.util.Log.ERROR);
		 for(StackTraceElement Elemnt: Stack)    
		        writeToLog("STACK :" +Elemnt.getFileName()+":"+Elemnt.getClassName()+":"+Elemnt.getLineNumber(), true ,android.util.Log.ERROR);
		    if (shouldBeep) {
		    	SoundBeep();
		    }
		    	
		}
	/**
	 * The exception is written twice, once as one message with class, frames and message, then
	 * frame by frame; with shouldBeep set it beeps twice.
	 */
	public void writeErrorToLog(Exception ex) {
		writeErrorToLog(
				String.format("%s : %s%s%s%s",  ex.getClass(), OSEnvironment.EolSeq, java.util.Arrays.toString(ex.getStackTrace()), OSEnvironment.EolSeq, ex.getMessage()), "Logger","WriteErrorToLog");
		writeErrorToLog(ex.getMessage(),ex.toString(),ex.getStackTrace());
	}

	/**
	 * The text is skipped at BASIC, but the beep still sounds when shouldBeep is set.
	 */
	public void writeWarningToLog(String msg) {
		if (getLogLevel() != LogLevels.BASIC) {
			writeToLog("WARNING: " + msg, true,android.util.Log.WARN);
		}
		if (shouldBeep) {
			SoundBeep();
		}
	}

	/**
	 * At BASIC the warning is dropped, yet the following error overload still writes the frames at
	 * ERROR priority.
	 */
	public void writeWarningToLog(Exception ex) {
		writeWarningToLog(String.valueOf(ex.getClass()) + " : " + OSEnvironment.EolSeq + java.util.Arrays.toString(ex.getStackTrace()) + OSEnvironment.EolSeq + ex.getMessage());
		writeErrorToLog(ex.getMessage(),ex.toString(),ex.getStackTrace());
	}

	public void writeWarningToLog(RuntimeException ex, String msg) {
		writeWarningToLog(String.format("%1$s, %2$s : %3$s%4$s%5$s%6$s", ex.getClass(), msg, OSEnvironment.EolSeq, java.util.Arrays.toString(ex.getStackTrace()), OSEnvironment.EolSeq, ex.getMessage()));
		writeErrorToLog(ex.getMessage(),ex.toString(),ex.getStackTrace());
		
	}

	void SoundBeep() {
		Manager.beep();
	}


	public void flush() {
		_logWriter.flush();
	}

	/**
	 * Wraps the current writer in a new accumulator and makes it current, so nested calls stack
	 * accumulators; the callback handed to it restores the earlier writer through
	 * stopMessageAccumulation.
	 */
	public IDisposable accumulateMessages() {
		LogAccumulator.DisposalCallback disposalCallbackEvent = new LogAccumulator.DisposalCallback() {
			public void invoke() {
				stopMessageAccumulation();
			}
		};
		
		_accumulator = new LogAccumulator(_logWriter, disposalCallbackEvent);
		_logWriter = _accumulator;
		return _accumulator;
	}

	/**
	 * Pops one accumulator: the writer it superseded becomes current, and if that writer is itself
	 * an accumulator it becomes _accumulator again, so an outer accumulation continues.
	 */
	public void stopMessageAccumulation() {
		if (_accumulator != null) {
			_logWriter = _accumulator.getSupersededWriter();

			if (_logWriter instanceof LogAccumulator) {
				_accumulator = (LogAccumulator) _logWriter;
			} else {
				_accumulator = null;
			}
		}
	}

	public void flushAccumulatedMessages() {
		Assert.assertTrue(_accumulator != null);

		if (_accumulator != null) {
			_accumulator.flush();
		}
	}

	public void discardAccumulatedMessages() {
		Assert.assertTrue(_accumulator != null);

		if (_accumulator != null) {
			_accumulator.discard();
		}
	}

	public boolean isAccumulatingMessages() {
		return _accumulator != null;
	}

}

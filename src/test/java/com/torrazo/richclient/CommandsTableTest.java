/*
 * Checks the order in which CommandsTable runs the commands it is given. Each command subclass
 * here only appends a line to the shared ran list, so a test compares the run order as one string.
 * setUp rebuilds the MGData and client singletons and feeds a response that defines task 1 as the
 * main program and task 2 as its subtask, which the ordering rules read. The last two tests cover
 * XMLBasedCommandBuilder reading command elements one after another from the client's parser, and
 * the Scramble/UnScramble round trip.
 */
package com.torrazo.richclient;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.torrazo.richclient.commands.ServerToClient.AbortCommand;
import com.torrazo.richclient.commands.ServerToClient.OpenTaskCommand;
import com.torrazo.richclient.commands.ServerToClient.ResultCommand;
import com.torrazo.richclient.commands.ServerToClient.VerifyCommand;
import com.torrazo.richclient.commands.ServerToClient.XMLBasedCommandBuilder;
import com.torrazo.richclient.rt.IResultValue;
import com.torrazo.richclient.tasks.MGData;
import com.torrazo.richclient.tasks.MGDataCollection;

/**
 * The order CommandsTable runs the server's commands in: abort first (after a verify of a
 * subtask), a result before the blocking command, and nothing after a blocking one
 */
@RunWith(RobolectricTestRunner.class)
public class CommandsTableTest {
	/**
	 * Shared by all the command subclasses below; JUnit makes a new instance for each test, so the
	 * list starts empty every time.
	 */
	final List<String> ran = new ArrayList<String>();

	/**
	 * Turns name, value, name, value... into a map; an odd count throws at nameValues[i + 1].
	 */
	static Map<String, String> attrs(String... nameValues) {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < nameValues.length; i += 2)
			map.put(nameValues[i], nameValues[i + 1]);
		return map;
	}

	/** the commands record that they ran instead of touching the GUI */
	class Abort extends AbortCommand {
		Abort(String tag) {
			super(attrs("taskid", tag));
		}

		public void execute(IResultValue res) {
			ran.add("abort " + getTaskTag());
		}
	}

	class Verify extends VerifyCommand {
		Verify(String tag, String blocking) {
			super(attrs("taskid", tag, "blocking", blocking));
		}

		public void execute(IResultValue res) {
			ran.add("verify " + getTaskTag() + (getIsBlocking() ? " blocking" : ""));
		}
	}

	class Open extends OpenTaskCommand {
		Open(String tag) {
			super(attrs("taskid", tag, "blocking", "Y"));
		}

		public void execute(IResultValue res) {
			ran.add("open " + getTaskTag() + " blocking");
		}
	}

	class Result extends ResultCommand {
		Result(String val) {
			super(attrs("taskid", "1", "val", val));
		}

		public void execute(IResultValue res) {
			// The val attribute only labels the result, so the test can see which one ran.
			ran.add("result " + _attributes.get("val"));
		}
	}

	@Before
	public void setUp() throws Exception {
		MGDataCollection.resetInstance();
		ClientManager.resetInstance();
		MGData mgd = new MGData(0, null, false);
		MGDataCollection.getInstance().addMGData(mgd, 0, true);
		// Task 2 names task 1 as its parent, which is what makes verify 2 a verify of a subtask of
		// the aborted task 1.
		ClientManager.getInstance().processResponse("<xml id=\"MGDATA\"><task taskid=\"1\" mainprg=\"Y\" name=\"Main\"/>"
				+ "<task taskid=\"2\" name=\"Sub\" parent=\"1\"/></xml>", 0, null, null);
	}

	@Test
	public void abortRunsFirstAfterVerifyOfItsSubtask() throws Exception {
		CommandsTable table = new CommandsTable();
		table.add(new Verify("1", "N"));
		table.add(new Verify("2", "N"));
		table.add(new Abort("1"));
		table.execute(null);
		// Abort 1 was added last but runs second: after verify 2 of its subtask and before verify
		// 1 of its own task.
		assertEquals("[verify 2, abort 1, verify 1]", ran.toString());
	}

	@Test
	public void resultsGoBeforeTheBlockingCommandInOrderAndTheRestWaits() throws Exception {
		CommandsTable table = new CommandsTable();
		table.add(new Open("2"));
		table.add(new Result("a"));
		table.add(new Result("b"));
		table.execute(null);
		// Both results were added after the blocking open, yet they run before it and keep their
		// order, a then b.
		assertEquals("[result a, result b, open 2 blocking]", ran.toString());

		ran.clear();
		table.add(new Open("2"));
		table.add(new Verify("2", "N"));
		table.execute(null);
		// After a blocking command nothing more runs; verify 2 is kept aside as one unframed
		// command in ClientManager.
		assertEquals("[open 2 blocking]", ran.toString());
		assertEquals(1, ClientManager.getInstance().getUnframedCmds().size());
	}

	/** the server's command elements, one after the other */
	@Test
	public void builderReadsCommandElements() throws Exception {
		ClientManager cm = ClientManager.getInstance();
		cm.getParser().setXMLdata("<command type=\"verify\" taskid=\"2\" text=\"a &amp; b\"/><command type=\"abort\" taskid=\"1\"/>");
		cm.getParser().setCurrIndex(0);
		// fillData reads the first command element, the escaped &amp; in its text not stopping it,
		// and leaves the parser on the next command element.
		assertEquals("2", ((VerifyCommand) new XMLBasedCommandBuilder().fillData()).getTaskTag());
		assertEquals("command", cm.getParser().getNextTag());
		assertEquals("1", ((AbortCommand) new XMLBasedCommandBuilder().fillData()).getTaskTag());
		// Both elements are consumed, so no tag remains.
		assertEquals(null, cm.getParser().getNextTag());
	}

	@Test
	public void scrambleRoundTrips() {
		String msg = "<task taskid=\"1\"><dataview/></task>";
		String scrambled = CommandsProcessorBase.Scramble(msg);
		// The expected first character is '0' + 2 + length % 7; this message has 35 characters,
		// and 35 % 7 = 0, so it is '2'.
		assertEquals('0' + 2 + msg.length() % 7, scrambled.charAt(0));
		assertEquals(msg, CommandsProcessorBase.UnScramble(scrambled));
	}
}

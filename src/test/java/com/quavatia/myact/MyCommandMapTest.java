/*
 * Uses the shared MyCommandMap singleton to check that commands are kept per owning object, that a
 * command whose Index is already stored replaces the earlier one, and that ClearData empties the
 * whole map.
 */
package com.quavatia.myact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** GUI commands are kept per object, a command's Index replacing an earlier one. */
public class MyCommandMapTest {
	@Test
	public void commandsAreStoredPerObjectAndReplacedByIndex() {
		MyCommandMap map = MyCommandMap.getInstance();
		// The singleton keeps data across tests, so it is emptied first.
		map.ClearData();
		Object form = new Object();
		map.InsertCommandToList(form, command(0, "first"));
		map.InsertCommandToList(form, command(5, "second"));
		JavaGuiCommands replacement = command(0, "replaced");
		map.InsertCommandToList(form, replacement);

		// The replacement takes the first position, where the command with Index 0 was.
		assertSame(replacement, map.GetCommand(form, 0));
		// The second argument is a position in the list: the command with Index 5 sits at position
		// 1.
		assertEquals("second", map.GetCommand(form, 1).Text);
		// Three inserts but only two entries, because Index 0 was replaced.
		assertEquals(2, map.GetCommandListArray(form).size());
		// An object that never got a command gives null.
		assertNull(map.GetCommand(new Object(), 0));
		map.ClearData();
		assertEquals(false, map.DataSet().hasMoreElements());
	}

	private static JavaGuiCommands command(int index, String text) {
		JavaGuiCommands command = new JavaGuiCommands();
		command.Index = index;
		command.Text = text;
		return command;
	}
}

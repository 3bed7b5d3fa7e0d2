/*
 * The server-side task service, which assigns arguments to parameter fields by position.
 */
package com.torrazo.richclient.tasks;

import com.torrazo.richclient.data.Field;
import com.torrazo.richclient.rt.ArgumentsList;

/**
 * Task services of server tasks
 */
public class RemoteTaskService extends TaskServiceBase {

	/**
	 * Sets the task's parameter fields, in order, to the arguments; the current record is then
	 * modified, so the values go to the server with the next request
	 */
	@Override
	public void copyArguments(Task task, ArgumentsList args) throws Exception {
		// The list is stored even when it is null, replacing any earlier list.
		task.setArgumentsList(args);
		if (args == null)
			return;
		int argIdx = 0;
		// Stops when either the fields or the arguments run out. E.g. fields P,x,P,P with two
		// arguments: argument 0 goes to field 0, argument 1 to field 2, and field 3 keeps its
		// value.
		for (int i = 0; i < task.DataView().getFieldsTab().getSize() && argIdx < args.getSize(); i++) {
			Field fld = task.DataView().getFieldsTab().getFieldAt(i);
			if (fld.isParameter())
				fld.setValue(args.getArg(argIdx++), false);
		}
	}
}

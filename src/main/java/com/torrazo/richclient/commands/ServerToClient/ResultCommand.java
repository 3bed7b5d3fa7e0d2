package com.torrazo.richclient.commands.ServerToClient;

import java.util.Map;

import com.torrazo.richclient.rt.IResultValue;
import com.torrazo.util.StorageAttribute_Class.StorageAttribute;

/**
 * The value the server returns for the request that is waiting for it
 */
public class ResultCommand extends ClientTargetedCommandBase {

	public ResultCommand(Map<String, String> attributes) {
		super(attributes);
	}

	public void execute(IResultValue res) throws Exception {
		if (res != null)
			res.SetResultValue(getAttribute("val", ""), StorageAttribute.forValue(getAttribute("attr", "A").charAt(0)));
	}
}

package com.torrazo.richclient.commands.ServerToClient;

import java.util.Map;

import com.prirara.java.elemnts.RefObject;
import com.torrazo.richclient.rt.IResultValue;
import com.torrazo.richclient.tasks.Task;
import com.torrazo.unipaas.Commands;
import com.torrazo.unipaas.gui.GuiEnums;
import com.torrazo.util.OSEnvironment;

/**
 * A device service the server asks for (camera, gallery, location, OS command, environment value,
 * device configuration): its answer goes into a field of the task's current record, which travels
 * to the server with the next request
 */
public class DeviceCommand extends ClientTargetedCommandBase {

	public DeviceCommand(Map<String, String> attributes) {
		super(attributes);
	}

	public void execute(IResultValue res) throws Exception {
		Task task = getExistingTask();

		String service = getAttribute("service", ""), arg = getAttribute("arg", "");
		String value;
		if (service.equals("camera"))
			value = Commands.openCamera();
		else if (service.equals("gallery"))
			value = Commands.openGallery();
		else if (service.equals("location"))
			value = OSEnvironment.get("device_location");
		else if (service.equals("config"))
			value = Commands.getDeviceConfiguration().toString();
		else if (service.equals("env"))
			value = OSEnvironment.get(arg);
		else if (service.equals("os")) {
			// the error message, or the launcher's return code
			RefObject<String> errMsg = new RefObject<String>(null);
			int retCode = Commands.invokeOS(arg, false, GuiEnums.OSCommandShow.NORMAL.ordinal(), errMsg);
			value = errMsg.argvalue != null ? errMsg.argvalue : String.valueOf(retCode);
		} else
			throw new Exception("device: unknown service " + service);

		task.DataView().getFieldsTab().getFieldAt(Integer.parseInt(getAttribute("fld", "0"))).setValue(value, value == null);
		task.RefreshDisplay();
	}
}

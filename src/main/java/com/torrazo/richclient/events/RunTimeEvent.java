/*
 * Carries one event to the worker thread: its kind, the task, form, control and table row it
 * concerns, plus a code, value, modifier and click flag set after construction. The constructors
 * derive the context from the narrowest object given. A control yields its form, the form yields
 * its task, and the task yields the MGData id. Callers therefore pass only what they have.
 */
package com.torrazo.richclient.events;

import com.torrazo.richclient.gui.MgControl;
import com.torrazo.richclient.gui.MgForm;
import com.torrazo.richclient.tasks.Task;
import com.torrazo.unipaas.gui.GuiEnums;

/**
 * An event for the worker thread: what happened, on which task, form, control and row
 */
public class RunTimeEvent {
	private EventsManagerEnums.RtEventType _type;
	private Task _task;
	private MgForm _form;
	private MgControl _ctrl;
	private int _line;
	private int _code;
	private String _value;
	private boolean _produceClick;
	private GuiEnums.Modifiers _modifier = GuiEnums.Modifiers.MODIFIER_NONE;
	/**
	 * Taken from the task and 0 when there is none; only the idle constructor sets it directly.
	 */
	private int _mgdId;

	/**
	 * An event of a control (its form and task are the control's)
	 */
	public RunTimeEvent(EventsManagerEnums.RtEventType type, MgControl ctrl, int line) {
		// A null control gives a null form, so the task is null and the MGData id is 0; the
		// control is stored only after the form constructor has run.
		this(type, ctrl != null ? (MgForm) ctrl.getForm() : null, line);
		_ctrl = ctrl;
	}

	/**
	 * An event of a form
	 */
	public RunTimeEvent(EventsManagerEnums.RtEventType type, MgForm form, int line) {
		_type = type;
		_form = form;
		_task = form != null ? form.getTask() : null;
		_line = line;
		_mgdId = _task != null ? _task.getMgdID() : 0;
	}

	/**
	 * An event of an MGData (idle)
	 */
	public RunTimeEvent(EventsManagerEnums.RtEventType type, int mgdId) {
		// Task, form and control stay null and the line stays 0 for such an event.
		_type = type;
		_mgdId = mgdId;
	}

	public EventsManagerEnums.RtEventType getType() {
		return _type;
	}

	public Task getTask() {
		return _task;
	}

	public MgForm getForm() {
		return _form;
	}

	public MgControl getCtrl() {
		return _ctrl;
	}

	public int getLine() {
		return _line;
	}

	public int getMgdId() {
		return _mgdId;
	}

	public int getCode() {
		return _code;
	}

	public void setCode(int code) {
		_code = code;
	}

	public String getValue() {
		return _value;
	}

	public void setValue(String value) {
		_value = value;
	}

	public GuiEnums.Modifiers getModifier() {
		return _modifier;
	}

	public void setModifier(GuiEnums.Modifiers modifier) {
		_modifier = modifier;
	}

	public boolean getProduceClick() {
		return _produceClick;
	}

	public void setProduceClick(boolean produceClick) {
		_produceClick = produceClick;
	}
}

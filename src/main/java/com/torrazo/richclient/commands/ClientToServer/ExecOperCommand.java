package com.torrazo.richclient.commands.ClientToServer;

/**
 * Asks for an operation of a task's handler to be executed (by the server, or locally for a local
 * operation)
 */
public class ExecOperCommand extends TaskCommandBase {
	public static final int OPER_UPDATE_NON_MODIFIABLE = 9; // update of a non-modifiable field

	/**
	 * The operation to execute: its type, its place in its handler, where it runs
	 */
	public static class Operation {
		private int _type;
		private String _handlerId;
		private int _operIdx;
		private boolean _isLocal;

		public Operation(int type, String handlerId, int operIdx, boolean isLocal) {
			_type = type;
			_handlerId = handlerId;
			_operIdx = operIdx;
			_isLocal = isLocal;
		}

		public int getType() {
			return _type;
		}

		public String getHandlerId() {
			return _handlerId;
		}

		public int getOperIdx() {
			return _operIdx;
		}

		public boolean getIsLocal() {
			return _isLocal;
		}
	}

	private Operation _operation;

	public ExecOperCommand(String taskTag, Operation operation) {
		super(taskTag);
		_operation = operation;
	}

	public Operation getOperation() {
		return _operation;
	}

	@Override
	protected String getCommandTypeAttribute() {
		return "execOper";
	}

	@Override
	protected void serializeParams(StringBuilder message) {
		super.serializeParams(message);
		appendAttribute(message, "handlerid", _operation.getHandlerId());
		appendAttribute(message, "operidx", _operation.getOperIdx());
		appendAttribute(message, "operType", _operation.getType());
	}
}

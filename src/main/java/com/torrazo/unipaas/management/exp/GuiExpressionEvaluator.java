/*
 * Static helpers for GUI code that needs expression results. They walk up the task chain and hold
 * a typed value as a string that can be read as a number or a boolean.
 */
package com.torrazo.unipaas.management.exp;

import com.torrazo.unipaas.management.data.NUM_TYPE;
import com.torrazo.unipaas.management.tasks.Task;
import com.torrazo.util.StorageAttribute_Class.StorageAttribute;

/**
 * Evaluation helpers that GUI-side code shares with the runtime
 */
public class GuiExpressionEvaluator {

	/**
	 * @param generation 0 for the task itself, 1 for its parent, ...
	 * @return the ancestor of task of that generation, or null when the chain is shorter
	 */
	public static Task getContextTask(Task task, int generation) {
		Task ctx = task;
		// For example, generation 2 walks from the task to its parent to the grandparent. Zero or
		// a negative generation returns task itself.
		for (int i = 0; i < generation && ctx != null; i++)
			ctx = ctx.getParentTask();
		return ctx;
	}

	/**
	 * A value computed for an expression, with its type
	 */
	public static class ExpVal {
		private StorageAttribute _attr;
		private boolean _isNull;
		private String _strVal;

		public ExpVal(StorageAttribute attr, boolean isNull, String strVal) {
			_attr = attr;
			_isNull = isNull;
			_strVal = strVal;
		}

		public StorageAttribute getAttr() {
			return _attr;
		}

		public boolean getIsNull() {
			return _isNull;
		}

		public String getStrVal() {
			return _strVal;
		}

		/**
		 * @return the numeric value (numbers, dates and times are numbers at runtime)
		 */
		public NUM_TYPE getMgNumVal() {
			// The string is parsed on every call. Null or blank gives 0, and other non-numeric
			// text throws.
			return new NUM_TYPE(_strVal);
		}

		public boolean getBoolVal() {
			// Only "1", "true" in any case, or an upper-case "Y" count as true; null and
			// everything else is false.
			return "1".equals(_strVal) || "true".equalsIgnoreCase(_strVal) || "Y".equals(_strVal);
		}
	}
}

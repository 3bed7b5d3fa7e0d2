/*
 * Parses and stores the session's global parameters as an ordered map from name to value.
 */
package com.torrazo.richclient.exp;

import java.util.LinkedHashMap;

/**
 * Global parameters of the session
 */
public class GlobalParamsTable {

	/**
	 * The global parameters the server sent in &lt;globalparams val="name=value;..."/&gt;
	 */
	public static class GlobalParams {
		private LinkedHashMap<String, String> _params = new LinkedHashMap<String, String>();

		/**
		 * Replaces the parameters with those of "name=value;..." (a ';' or '\' in a value is
		 * written "\;" or "\\")
		 */
		public void fillData(String params) {
			_params.clear();
			if (params == null)
				return;
			StringBuilder token = new StringBuilder();
			// Runs one step past the end with a virtual ';' so the last pair is stored; e.g.
			// "a=1;b=x\;y" gives a→"1" and b→"x;y".
			for (int i = 0; i <= params.length(); i++) {
				char c = i < params.length() ? params.charAt(i) : ';';
				// A backslash in last place has no next character and is kept as a literal
				// backslash.
				if (c == '\\' && i + 1 < params.length())
					token.append(params.charAt(++i));
				else if (c == ';') {
					int eq = token.indexOf("=");
					// Only the name is trimmed. A token without '=' or with an empty name is
					// dropped. A repeated name keeps its first position in the map but takes the
					// last value.
					if (eq > 0)
						_params.put(token.substring(0, eq).trim(), token.substring(eq + 1));
					token.setLength(0);
				} else
					token.append(c);
			}
		}

		/**
		 * @return the value of the parameter, null when it is not set
		 */
		public String get(String name) {
			return _params.get(name);
		}

		public void set(String name, String value) {
			_params.put(name, value);
		}

		public int getSize() {
			return _params.size();
		}
	}
}

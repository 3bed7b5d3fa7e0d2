/*
 * Keeps the environment parameters in a name-to-value map, with names folded to lower case. The
 * map is filled from a semicolon list of name=value pairs and used to expand %name% references.
 */
package com.torrazo.richclient.env;

import java.util.HashMap;

/**
 * Environment variables of the session
 */
public class EnvVariablesTable {

	/**
	 * The environment parameters (the "envvars" execution property and the server's): name to
	 * value, used to translate %name% references in strings such as file names
	 */
	public static class EnvParamsTable {
		private HashMap<String, String> _params = new HashMap<String, String>();

		public void set(String name, String value) {
			// Lower-casing on both set and get makes the names case-insensitive.
			_params.put(name.toLowerCase(), value);
		}

		public String get(String name) {
			return _params.get(name.toLowerCase());
		}

		/**
		 * Reads "name=value;..." pairs
		 */
		public void fillData(String params) {
			for (String pair : params.split(";")) {
				int eq = pair.indexOf('=');
				// Pairs with no '=' or an empty name are skipped; the name is trimmed, but the
				// value is kept exactly as given.
				if (eq > 0)
					set(pair.substring(0, eq).trim(), pair.substring(eq + 1));
			}
		}

		/**
		 * @return str with each %name% of a known parameter replaced by its value
		 */
		public String translate(String str) {
			if (str == null || str.indexOf('%') == -1)
				return str;
			StringBuilder res = new StringBuilder();
			int i = 0;
			while (i < str.length()) {
				int start = str.indexOf('%', i);
				int end = start == -1 ? -1 : str.indexOf('%', start + 1);
				// An unpaired % and the rest of the string are copied unchanged.
				if (end == -1) {
					res.append(str.substring(i));
					break;
				}
				// For an unknown name, the text is copied with its opening %, but the scan resumes
				// at the closing %, so that % can open the next reference. Example: with a=X,
				// "%b%a%" gives "%bX".
				String value = get(str.substring(start + 1, end));
				if (value != null) {
					res.append(str, i, start).append(value);
					i = end + 1;
				} else {
					res.append(str, i, end);
					i = end;
				}
			}
			return res.toString();
		}
	}
}

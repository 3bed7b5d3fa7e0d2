/*
 * Stores the user's rights as normalized 'ctl,right' keys for direct lookup.
 */
package com.torrazo.richclient.security;

import java.util.HashSet;

/**
 * The rights the user holds, as the server's &lt;userRights val/&gt; lists them
 */
public class UserRights {
	private HashSet<String> _rights = new HashSet<String>();

	/**
	 * Replaces the rights with those of "ctlIdx,rightIdx;..."
	 */
	public void fillUserRights(String rights) {
		_rights.clear();
		for (String right : rights.split(";")) {
			String[] parts = right.trim().split(",");
			// Pieces without exactly one comma are ignored. Numbers are normalized, so '01, 2' is
			// stored as '1,2' and matches getRight(1, 2). A non-numeric part makes parseInt throw,
			// after the old rights were already cleared.
			if (parts.length == 2)
				_rights.add(Integer.parseInt(parts[0].trim()) + "," + Integer.parseInt(parts[1].trim()));
		}
	}

	/**
	 * @return true when the user holds right rightIdx of component ctlIdx
	 */
	public boolean getRight(int ctlIdx, int rightIdx) {
		return _rights.contains(ctlIdx + "," + rightIdx);
	}
}

/*
 * Describes an index as an ordered list of segments plus a bit mask of key modes.
 */
package com.torrazo.richclient.local.data.gatewaytypes.data;

import java.util.ArrayList;

/**
 * An index of a data source: its segments and mode flags.
 */
public class DBKey
{
	public enum KeyMasks
	{
		UNIQUE_KEY_MODE_MASK(0x01);

		private final int value;

		KeyMasks(int value)
		{
			this.value = value;
		}

		public int getValue()
		{
			return value;
		}
	}

	public ArrayList<DBSegment> Segments = new ArrayList<DBSegment>();
	private int isn;
	private int mask;

	public int getIsn()
	{
		return isn;
	}

	public void setIsn(int isn)
	{
		this.isn = isn;
	}

	public void setMask(KeyMasks keyMask)
	{
		// Only ORs bits in, so a flag once set stays set; after setMask(UNIQUE_KEY_MODE_MASK),
		// checkMask of it is true from then on.
		mask |= keyMask.getValue();
	}

	public boolean checkMask(KeyMasks keyMask)
	{
		return (mask & keyMask.getValue()) != 0;
	}
}

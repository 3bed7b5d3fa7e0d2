/*
 * A value key for a data source; it works in hash maps because equals and hashCode both use ctlIdx
 * and isn.
 */
package com.torrazo.richclient.local.data.gatewaytypes.data;

/**
 * Identifies a data source by the control index of its component and its index there.
 */
public class DataSourceId
{
	private int ctlIdx;
	private int isn;

	public DataSourceId(int ctlIdx, int isn)
	{
		this.ctlIdx = ctlIdx;
		this.isn = isn;
	}

	public int getCtlIdx()
	{
		return ctlIdx;
	}

	public int getIsn()
	{
		return isn;
	}

	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof DataSourceId && ((DataSourceId) obj).ctlIdx == ctlIdx && ((DataSourceId) obj).isn == isn;
	}

	@Override
	public int hashCode()
	{
		// For example, ctlIdx 2 and isn 5 hash to 67 and print as "2.5".
		return ctlIdx * 31 + isn;
	}

	@Override
	public String toString()
	{
		return ctlIdx + "." + isn;
	}
}

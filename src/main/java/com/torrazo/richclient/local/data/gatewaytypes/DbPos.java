/*
 * Wraps the raw position bytes so they can be compared, hashed and copied by content.
 */
package com.torrazo.richclient.local.data.gatewaytypes;

import java.util.Arrays;

/**
 * A record position as the gateway gives it: for a table its rowid (little-endian int at bytes
 * 4..7), for a view its key segments, each with a 2-byte length prefix. An empty position means
 * "no position".
 */
public class DbPos
{
	private byte[] buf;

	/**
	 * @param alloc true gives an empty position, false leaves the buffer unset until set()
	 */
	public DbPos(boolean alloc)
	{
		// Without alloc the buffer stays null, which isEmpty() also treats as no position.
		if (alloc)
			buf = new byte[0];
	}

	public DbPos(byte[] buf)
	{
		this.buf = buf;
	}

	public byte[] get()
	{
		return buf;
	}

	public void set(byte[] buf)
	{
		this.buf = buf;
	}

	public boolean isEmpty()
	{
		return buf == null || buf.length == 0;
	}

	/**
	 * Copies the array, so later changes to the clone's bytes leave this position unchanged; a
	 * null buffer stays null.
	 */
	public DbPos Clone()
	{
		return new DbPos(buf == null ? null : buf.clone());
	}

	@Override
	public boolean equals(Object obj)
	{
		// Compares contents, so positions read separately for the same record are equal, for
		// example as map values.
		return obj instanceof DbPos && Arrays.equals(buf, ((DbPos) obj).buf);
	}

	@Override
	public int hashCode()
	{
		return Arrays.hashCode(buf);
	}
}

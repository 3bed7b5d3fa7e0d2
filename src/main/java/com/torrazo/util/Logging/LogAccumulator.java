/*
 * Keeps each line as a {priority, line} pair in memory, under the accumulator's own lock. flush
 * replays the pairs in their order into the superseded writer, empties the list and then flushes
 * that writer; discard only empties the list. dispose neither flushes nor discards: it runs the
 * callback given at construction, which can read getSupersededWriter to put the earlier writer
 * back.
 */
package com.torrazo.util.Logging;

import java.util.ArrayList;

import com.torrazo.richclient.util.IDisposable;

/**
 * Holds back the log lines written while it is the Logger's writer, until they are flushed to
 * the writer it superseded or discarded. Disposing it ends the accumulation.
 */
public class LogAccumulator implements ILogWriter, IDisposable
{
	public interface DisposalCallback
	{
		void invoke();
	}

	private final ILogWriter _supersededWriter;
	private final DisposalCallback _disposalCallback;
	/**
	 * Element 0 is the boxed priority and element 1 the text, as flush casts them.
	 */
	private final ArrayList<Object[]> _lines = new ArrayList<Object[]>();

	public LogAccumulator(ILogWriter supersededWriter, DisposalCallback disposalCallback)
	{
		_supersededWriter = supersededWriter;
		_disposalCallback = disposalCallback;
	}

	public ILogWriter getSupersededWriter()
	{
		return _supersededWriter;
	}

	@Override
	public synchronized void writeLine(int priority, String line)
	{
		_lines.add(new Object[] { priority, line });
	}

	/**
	 * Writes the held lines, in order, to the superseded writer.
	 */
	@Override
	public synchronized void flush()
	{
		for (Object[] line : _lines)
			_supersededWriter.writeLine((Integer) line[0], (String) line[1]);
		// Cleared after replay, so a second flush writes nothing twice.
		_lines.clear();
		_supersededWriter.flush();
	}

	/**
	 * Drops the held lines.
	 */
	public synchronized void discard()
	{
		_lines.clear();
	}

	@Override
	public void dispose()
	{
		// What happens to lines still held is left to the callback.
		_disposalCallback.invoke();
	}
}

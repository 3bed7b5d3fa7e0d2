/*
 * A single release call for objects that hold something until disposed.
 */
package com.torrazo.richclient.util;

/**
 * An object that holds something until it is disposed.
 */
public interface IDisposable
{
	void dispose();
}

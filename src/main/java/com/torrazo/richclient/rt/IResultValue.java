/*
 * Lets the request path hand a returned value and its storage type back to the caller.
 */
package com.torrazo.richclient.rt;

import com.torrazo.util.StorageAttribute_Class.StorageAttribute;

/**
 * Receives the result the server returns for a request (its ResultCommand)
 */
public interface IResultValue {
	void SetResultValue(String result, StorageAttribute type);
}

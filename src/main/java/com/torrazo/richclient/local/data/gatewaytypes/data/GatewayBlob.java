/*
 * Passes a blob together with its byte size; toRuntimeValue unwraps Blob.
 */
package com.torrazo.richclient.local.data.gatewaytypes.data;

/**
 * A blob value: bytes (binary blobs) or a String (ANSI and unicode blobs), and its size in bytes.
 */
public class GatewayBlob
{
	public Object Blob;
	public int BlobSize;
}

/*
 * Set on cursors and key segments, where ASC is the default in both.
 */
package com.torrazo.richclient.local.data.gatewaytypes;

/**
 * Direction in which a cursor traverses its key.
 */
public enum Order
{
	ASC,
	DESC
}

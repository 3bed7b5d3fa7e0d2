/*
 * Lets code holding a cursor tell a view's main cursor from join cursors.
 */
package com.torrazo.richclient.local.data.gatewaytypes;

/**
 * Kind of a gateway cursor: the main cursor of a view, a join cursor, or one part of an outer join.
 */
public enum CursorType
{
	REGULAR,
	JOIN,
	PART_OF_OUTER
}

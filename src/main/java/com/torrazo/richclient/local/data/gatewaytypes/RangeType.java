/*
 * Tells a BoundaryValue what kind of value it holds; the default is RANGE_NO_VAL.
 */
package com.torrazo.richclient.local.data.gatewaytypes;

/**
 * Kind of a range boundary: none, a bound parameter, or a min/max value.
 */
public enum RangeType
{
	RANGE_NO_VAL,
	RANGE_PARAM,
	RANGE_MIN_MAX
}

/*
 * Selects which field boundaries computeBoundariesData turns into gateway ranges.
 */
package com.torrazo.richclient.local.data.view.boundaries;

/**
 * Which boundaries of the view's fields are computed: their ranges, their locates.
 */
public enum BoudariesFlags {
	RANGE, LOCATE
}

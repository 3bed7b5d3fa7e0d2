/*
 * Holds a view's per-field boundaries and turns the kinds the caller asks for into gateway range
 * data.
 */
package com.torrazo.richclient.local.data.view.boundaries;

import com.torrazo.richclient.local.data.gatewaytypes.RangeData;
import com.torrazo.richclient.local.data.view.RuntimeReadOnlyView;

import java.util.ArrayList;
import java.util.EnumSet;

/**
 * The range and locate boundaries of the fields of a view.
 */
public class ViewBoundaries {
	private RuntimeReadOnlyView runtimeView;
	private ArrayList<FieldBoundaries> fieldsBoundaries;

	public ViewBoundaries(RuntimeReadOnlyView runtimeView, ArrayList<FieldBoundaries> fieldsBoundaries) {
		this.runtimeView = runtimeView;
		this.fieldsBoundaries = fieldsBoundaries;
	}

	public RuntimeReadOnlyView getRuntimeViewBase() {
		return runtimeView;
	}

	/**
	 * Computes the gateway ranges of the fields' boundaries that the flags ask for.
	 */
	public ArrayList<RangeData> computeBoundariesData(EnumSet<BoudariesFlags> flags) {
		// A new list is made on each call, so callers may keep or change it.
		ArrayList<RangeData> rangesData = new ArrayList<RangeData>();
		// Output follows the field list, with each field's range before its locate; with both
		// flags a field adds up to two entries, and an empty flag set gives an empty list.
		for (FieldBoundaries fieldBoundaries : fieldsBoundaries) {
			if (flags.contains(BoudariesFlags.RANGE) && fieldBoundaries.getRange() != null)
				rangesData.add(fieldBoundaries.computeRangeData());
			if (flags.contains(BoudariesFlags.LOCATE) && fieldBoundaries.getLocate() != null)
				rangesData.add(fieldBoundaries.computeLocateData());
		}
		return rangesData;
	}
}

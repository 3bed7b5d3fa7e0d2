/*
 * Runs the units in the order they were added.
 */
package com.torrazo.richclient.local.data.view.RecordCompute;

import com.torrazo.unipaas.management.data.IRecord;

import java.util.ArrayList;

/**
 * Computes a fetched record unit by unit (a field, an incremental locate...), stopping at the
 * first unit that fails.
 */
public class RecordComputer {
	private ArrayList<ComputeUnitStrategyBase> units = new ArrayList<ComputeUnitStrategyBase>();

	public void add(ComputeUnitStrategyBase unit) {
		units.add(unit);
	}

	public UnitComputeResult compute(IRecord record, boolean checkRange, boolean recompute, boolean computeInitExpressions) throws Exception {
		for (ComputeUnitStrategyBase unit : units) {
			UnitComputeResult result = unit.compute(record, checkRange, recompute, computeInitExpressions);
			// Returns the first failing unit's result as is, so later units do not run; with no
			// units, or when all succeed, a fresh result with no error code means success.
			if (!result.getSuccess())
				return result;
		}
		return new UnitComputeResult();
	}
}

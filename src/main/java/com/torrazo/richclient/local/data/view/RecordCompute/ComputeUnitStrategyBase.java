/*
 * Base of the units that RecordComputer runs in order. Each unit returns a UnitComputeResult and
 * can reach the data view through the synchronizer, which stays null until set.
 */
package com.torrazo.richclient.local.data.view.RecordCompute;

import com.torrazo.richclient.local.data.view.DataviewSynchronizer;
import com.torrazo.unipaas.management.data.IRecord;

/**
 * One step of computing a fetched record.
 */
public abstract class ComputeUnitStrategyBase {
	private DataviewSynchronizer dataviewSynchronizer;

	public DataviewSynchronizer getDataviewSynchronizer() {
		return dataviewSynchronizer;
	}

	public void setDataviewSynchronizer(DataviewSynchronizer dataviewSynchronizer) {
		this.dataviewSynchronizer = dataviewSynchronizer;
	}

	/**
	 * Returning a result that carries an error code stops the remaining units.
	 */
	public abstract UnitComputeResult compute(IRecord record, boolean checkRange, boolean recompute, boolean computeInitExpressions) throws Exception;
}

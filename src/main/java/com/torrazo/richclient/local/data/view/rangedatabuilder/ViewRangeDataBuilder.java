/*
 * Builds the list of range conditions for a view from the boundaries selected by the caller's
 * flags, then appends the user gateway ranges held by the LocalDataviewManager. Unlike the
 * incremental-locate builder, it passes the flags to ViewBoundaries unchanged.
 */
package com.torrazo.richclient.local.data.view.rangedatabuilder;

import com.torrazo.richclient.local.data.LocalDataviewManager;
import com.torrazo.richclient.local.data.gatewaytypes.RangeData;
import com.torrazo.richclient.local.data.view.boundaries.BoudariesFlags;
import com.torrazo.richclient.local.data.view.boundaries.ViewBoundaries;

import java.util.ArrayList;
import java.util.EnumSet;

/// <summary>
/// This class is responsible to build range data of boundary and include user range
/// </summary>
public class ViewRangeDataBuilder implements IRangeDataBuilder {

	private ViewBoundaries viewBoundaries;
	/**
	 * Source of the user ranges; they are read on each build, so ranges set after construction are
	 * included.
	 */
	LocalDataviewManager dataviewManager;
	public ViewRangeDataBuilder(ViewBoundaries viewBoundaries, LocalDataviewManager dataviewManager) {
	   this.viewBoundaries = viewBoundaries;
	   this.dataviewManager = dataviewManager;
	}

	@Override
	public final ArrayList<RangeData> build(EnumSet<BoudariesFlags> boundariesFlag) {
		
		ArrayList<RangeData> rangesData = viewBoundaries.computeBoundariesData(boundariesFlag);
		// When the user ranges are null, the computed boundaries are returned alone. Otherwise the
		// same RangeData objects are added to the list, not copies.
		if (dataviewManager.getUserGatewayRanges() != null) {
			for (RangeData rangeData : dataviewManager.getUserGatewayRanges()) {
            rangesData.add(rangeData);			
			}			
		   return rangesData;
		}
		return rangesData;
		
	}

}

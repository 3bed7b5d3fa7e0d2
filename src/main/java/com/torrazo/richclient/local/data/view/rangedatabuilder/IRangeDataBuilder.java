/*
 * Lets a cursor get its gateway range data for whichever boundary kinds the flags select, without
 * knowing how they are computed.
 */
package com.torrazo.richclient.local.data.view.rangedatabuilder;

import com.torrazo.richclient.local.data.gatewaytypes.RangeData;
import com.torrazo.richclient.local.data.view.boundaries.BoudariesFlags;

import java.util.ArrayList;
import java.util.EnumSet;

/**
 * Builds the gateway ranges of a cursor.
 */
public interface IRangeDataBuilder {
	ArrayList<RangeData> build(EnumSet<BoudariesFlags> boundariesFlag);
}

/*
 * Stored in UnitComputeResult, where any non-null value means failure.
 */
package com.torrazo.richclient.local.data.view.RecordCompute;

/**
 * Why a record failed its compute.
 */
public enum UnitComputeErrorCode {
	LOCATE_FAILED, RANGE_FAILED
}

/*
 * Describes a view of a single field: its identity (id, dataview header, index in table), its
 * storage type and length, its range and locate boundaries, and access to its value in the current
 * record. FieldAdaptor implements it by delegating to a Field. The range builders read getId,
 * getStorageAttribute and getLength from it.
 */
package com.torrazo.richclient.local.data.view.fields;

import com.torrazo.richclient.rt.Boundary;
import com.torrazo.util.StorageAttribute_Class;

public interface IFieldView {
	
	public abstract void compute(boolean rangeCheck) throws Exception;

	public abstract boolean getAsReal();

	public abstract int getDataviewHeaderId();

	public abstract int getId();

	public abstract int getIndexInTable();

	public abstract boolean getIsEventHandlerField();

	public abstract boolean getIsLink();
	
	public abstract boolean getIsVirtual();

	public abstract int getLength();

	public abstract Boundary getLocate();

	public abstract Boundary getRange();

	public abstract StorageAttribute_Class.StorageAttribute getStorageAttribute();

	public abstract String getValueFromCurrentRecord() throws Exception;
	
	public abstract boolean getShouldCheckRangeInCompute();

	public abstract void takeValFromRec();

	public abstract boolean getHasInitExpression();
	
	/**
	 * Unlike the other members this one omits the abstract modifier, which interface methods have
	 * implicitly anyway.
	 */
	public boolean getIsNullFromCurrentRecord() throws Exception;

}

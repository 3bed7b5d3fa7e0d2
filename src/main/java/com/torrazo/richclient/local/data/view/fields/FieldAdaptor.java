/*
 * Wraps one Field object behind the IFieldView interface, forwarding each call to the wrapped
 * field. setField must be called with a non-null field before any other method, since every other
 * method dereferences getField() directly. getAsReal combines two of the field's flags.
 * takeValFromRec prints any exception's stack trace instead of passing it to the caller.
 */
package com.torrazo.richclient.local.data.view.fields;

import com.torrazo.richclient.data.Field;
import com.torrazo.richclient.rt.Boundary;
import com.torrazo.util.StorageAttribute_Class;

public class FieldAdaptor implements IFieldView {

	/**
	 * @return the field
	 */
	public final Field getField() {
		return field;
	}

	/**
	 * @param field
	 *          the field to set
	 */
	public final void setField(Field field) {
		this.field = field;
	}

	/**
	 * The single wrapped field; it stays null until setField is called.
	 */
	private Field field;
	
	public final boolean getIsVirtual() {
		return getField().IsVirtual();
	}

	public final boolean getIsLink() {
		return getField().isLinkField();
	}
	/**
	 * gets Dataview Header Id
	 */
	public final int getDataviewHeaderId() {
		return getField().getDataviewHeaderId();
	}

	/**
	 * gets Field Id
	 */
	public final int getId() {
		return getField().getId();
	}

	public final Boundary getRange()
	{
		return getField().getRange();
	}
	
	public final Boundary getLocate()
	{
		// Reads the field's public Locate member directly rather than through a getter.
		return getField().Locate;
	}
	
	public final StorageAttribute_Class.StorageAttribute getStorageAttribute() {
		return getField().getType();
	}

	public final void compute(boolean rangeCheck) throws Exception
	{
	   getField().compute(rangeCheck);	   
	}

	public final String getValueFromCurrentRecord() throws Exception
	{
	  return getField().getValue(false);
	}
	
	public boolean getIsNullFromCurrentRecord() throws Exception {
		return getField().isNull();
	}

	public final boolean getShouldCheckRangeInCompute()
	{
	  return getField().getShouldCheckRangeInCompute();
	}
	
	public final boolean getAsReal() {
		// A field counts as real when it is not virtual, or when it is virtual and VirAsReal is
		// set; e.g. a virtual field with VirAsReal false yields false.
		return getField().VirAsReal() || !getIsVirtual();
	}
	
	public boolean getIsEventHandlerField(){
		return getField().getIsEventHandlerField();
	}
	
	public int getLength(){
		return getField().getSize();
	}

	public int getIndexInTable() {
		return getField().getIndexInTable();
	}

	public void takeValFromRec() {
		try {
			getField().takeValFromRec();
		} catch (Exception exception) {
			// The interface declares takeValFromRec without a throws clause, so the checked
			// exception has to be handled here, and callers never see the failure.
			exception.printStackTrace();
		}
	}

	@Override
	public boolean getHasInitExpression() {
		return getField().hasInitExp();
	}
	
}

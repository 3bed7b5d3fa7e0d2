/*
 * Pairs a cursor's definition with its runtime data and forwards record, range and field lookups
 * to one or the other.
 */
package com.torrazo.richclient.local.data.gatewaytypes;

import com.torrazo.richclient.local.data.gatewaytypes.data.DBField;

import java.util.ArrayList;

/**
 * The gateway's view of a runtime cursor: its definition and data. Two adapters of the same cursor
 * definition are equal, so the gateway finds its per-cursor state from any of them.
 */
public class GatewayAdapterCursor
{
	private CursorDefinition definition;
	private RuntimeCursorData data;

	public GatewayAdapterCursor(CursorDefinition definition, RuntimeCursorData data)
	{
		this.definition = definition;
		this.data = data;
	}

	public CursorDefinition getDefinition()
	{
		return definition;
	}

	public CursorType getCursorType()
	{
		return definition.getCursorType();
	}

	public FieldValues getCurrentRecord()
	{
		return data.getCurrentValues();
	}

	public FieldValues getOldRecord()
	{
		return data.getOldValues();
	}

	public ArrayList<RangeData> getRanges()
	{
		return data.getRanges();
	}

	/**
	 * Returns the field's position in the definition's field list, matched by DBField.equals (same
	 * isn and name), or -1 when it is absent.
	 */
	public int getFieldIndex(DBField fld)
	{
		return definition.getFieldsDefinition().indexOf(fld);
	}

	@Override
	public boolean equals(Object obj)
	{
		// Equality uses the identity of the definition, not its content, so two distinct
		// definitions with equal fields are different cursors; hashCode uses the identity hash to
		// stay consistent with this.
		return obj instanceof GatewayAdapterCursor && ((GatewayAdapterCursor) obj).definition == definition;
	}

	@Override
	public int hashCode()
	{
		return System.identityHashCode(definition);
	}
}

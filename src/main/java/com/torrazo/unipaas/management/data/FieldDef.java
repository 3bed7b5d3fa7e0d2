/*
 * Read-only definition of a field. Its members are protected, so only subclasses or this package
 * set them. The defaults keep the getters from returning null: empty name and picture, ALPHA type
 * and size 0.
 */
package com.torrazo.unipaas.management.data;

import com.torrazo.util.StorageAttribute_Class.StorageAttribute;

/**
 * The definition of a field: name, type, size, picture and nulls
 */
public class FieldDef {
	protected int _id;
	protected String _varName = "";
	protected StorageAttribute _type = StorageAttribute.ALPHA;
	protected int _size;
	protected String _picture = "";
	protected boolean _nullAllowed;
	protected char _contentType = '0'; // blob content: 0 unknown, 1 ansi, 2 unicode, 3 binary

	public int getId() {
		return _id;
	}

	public String getVarName() {
		return _varName;
	}

	public StorageAttribute getType() {
		return _type;
	}

	public int getSize() {
		return _size;
	}

	public String getPicture() {
		return _picture;
	}

	public boolean NullAllowed() {
		return _nullAllowed;
	}

	public char getContentType() {
		return _contentType;
	}
}

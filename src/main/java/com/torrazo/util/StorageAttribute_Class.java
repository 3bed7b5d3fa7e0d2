/*
 * Holds the StorageAttribute enum, which pairs each field type with its one-character code, and a
 * compatibility check over those types.
 */
package com.torrazo.util;

public class StorageAttribute_Class
{
	/**
	 * The type of a field's value, as the one-character code the server sends.
	 */
	public enum StorageAttribute
	{
		ALPHA('A'), UNICODE('U'), NUMERIC('N'), DATE('D'), TIME('T'), BOOLEAN('B'), BLOB('O'), BLOB_VECTOR('V'), DOTNET('E');

		/**
		 * The char is kept widened to int, so forValue('A') matches ALPHA.
		 */
		private final int value;

		StorageAttribute(char value)
		{
			this.value = value;
		}

		public int getValue()
		{
			return value;
		}

		/**
		 * The attribute of the code, or null for an unknown code.
		 */
		public static StorageAttribute forValue(int value)
		{
			// A linear scan over all constants; a code with no constant, such as a lowercase 'a',
			// gives null.
			for (StorageAttribute attribute : values())
				if (attribute.value == value)
					return attribute;
			return null;
		}
	}

	public static class StorageAttributeCheck
	{
		/**
		 * Values of two types can be copied into each other when the types are equal or both are
		 * text (ALPHA and UNICODE).
		 */
		public static boolean isTypeCompatibile(StorageAttribute type1, StorageAttribute type2)
		{
			// ALPHA and UNICODE accept each other, while NUMERIC and DATE, for example, don't.
			return type1 == type2 || (isString(type1) && isString(type2));
		}

		private static boolean isString(StorageAttribute type)
		{
			return type == StorageAttribute.ALPHA || type == StorageAttribute.UNICODE;
		}
	}
}

/*
 * Pairs a key code with a modifier so the pair can serve as a map key: equals and hashCode both
 * use the two fields.
 */
package com.torrazo.unipaas.gui;

/**
 * A key with its modifier, as used by keyboard mappings and menu access keys
 */
public class KeyboardItem {
	private int _keyCode;
	private GuiEnums.Modifiers _modifier;

	public KeyboardItem(int keyCode, GuiEnums.Modifiers modifier) {
		_keyCode = keyCode;
		_modifier = modifier;
	}

	public int getKeyCode() {
		return _keyCode;
	}

	public GuiEnums.Modifiers getModifier() {
		return _modifier;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof KeyboardItem))
			return false;
		KeyboardItem other = (KeyboardItem) obj;
		return _keyCode == other._keyCode && _modifier == other._modifier;
	}

	@Override
	public int hashCode() {
		// The key code is multiplied by 31 and the modifier ordinal is added; a null modifier
		// hashes as 0, like MODIFIER_NONE, but equals still tells the two apart.
		return _keyCode * 31 + (_modifier == null ? 0 : _modifier.ordinal());
	}
}

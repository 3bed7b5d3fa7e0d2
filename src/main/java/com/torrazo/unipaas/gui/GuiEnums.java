/*
 * Enumerations passed between the runtime and the GUI layer, most of them used only by constant
 * name. CommandType, MgCursors, Style and OSCommandShow convert to and from integers by
 * declaration position, so reordering or inserting constants renumbers every later one. The two
 * alignment enums are one-based instead. MgGradientStyle also maps each gradient style to an
 * Android GradientDrawable orientation.
 */
package com.torrazo.unipaas.gui;

import android.graphics.drawable.GradientDrawable;

/**
 * Enumerations shared by the runtime and the GUI layer
 */
public class GuiEnums {

	// commands queued by the runtime for the GUI thread
	public enum CommandType {
		CREATE_FORM,
		CREATE_LABEL,
		CREATE_EDIT,
		CREATE_BUTTON,
		CREATE_CHECK_BOX,
		CREATE_COMBO_BOX,
		CREATE_IMAGE,
		CREATE_GROUP,
		CREATE_SUB_FORM,
		CREATE_BROWSER,
		CREATE_LINE,
		CREATE_TABLE,
		CREATE_COLUMN,
		SET_TABLE_ITEMS_COUNT,
		REFRESH_TABLE,
		SET_TABLE_INCLUDES_FIRST,
		SET_TABLE_INCLUDES_LAST,
		SET_SELECTED_ROW,
		SET_ALTERNATE_COLOR,
		SET_ROW_HEIGHT,
		OPEN_CONTEXT_MENU,
		INITIAL_FORM_LAYOUT,
		CLOSE_FORM,
		DISPOSE_OBJECT,
		SET_TEXT,
		SET_BOUNDS,
		SET_PLACEMENT,
		SET_VISIBLE,
		SET_ENABLE,
		SET_READ_ONLY,
		SET_PASSWORD_EDIT,
		SET_MULTILINE,
		SET_MULTILINE_ALLOW_CR,
		SET_EDIT_DIALOG,
		SET_FOREGROUND_COLOR,
		SET_BACKGROUND_COLOR,
		SET_FONT,
		SET_HORIZONTAL_ALIGNMENT,
		SET_VERTICAL_ALIGNMENT,
		SET_FOCUS,
		SET_ITEMS_LIST,
		SET_SELECTION_INDEX,
		SET_CHECKBOX_CHECKSTATE,
		SET_IMAGE_FILE_NAME,
		SET_MIN_WIDTH,
		SET_MIN_HEIGHT,
		SET_ORIENTATION,
		SET_STATUS_BAR_TEXT,
		CREATE_MENU,
		RESET_MENU,
		CREATE_TOOLBAR,
		SET_MENU,
		UPDATE_MENU_VISIBILITY,
		SET_MENU_ENABLE,
		DELETE_TOOLBAR,
		DELETE_MENU,
		DELETE_MENU_ITEM,
		CREATE_TOOLBAR_ITEM,
		DELETE_TOOLBAR_ITEM,
		CREATE_SB_PANE,
		SET_SB_PANE_WIDTH,
		SET_DEFAULT_BUTTON,
		SET_TOOLTIP,
		SET_ICON_FILE_NAME,
		EXECUTE_LAYOUT,
		SET_LINES_VISIBLE,
		SET_STARTUP_POSITION,
		CREATE_TREE_NODE,
		MOVE_TREE_NODE,
		SET_EXPANDED,
		SET_CHILDREN_RETRIEVED,
		DELETE_TREE_NODE,
		SHOW_FULL_ROW,
		SHOW_BUTTONS,
		HOT_TRACK;

		/**
		 * The number of a command is its position in the declaration, e.g. CREATE_FORM is 0 and
		 * CREATE_LABEL 1.
		 */
		public int getValue() {
			return ordinal();
		}
	}

	public enum ControlType {
		CTRL_TYPE_NONE,
		CTRL_TYPE_BUTTON,
		CTRL_TYPE_CHECKBOX,
		CTRL_TYPE_COMBO,
		CTRL_TYPE_GROUP,
		CTRL_TYPE_IMAGE,
		CTRL_TYPE_LABEL,
		CTRL_TYPE_LINE,
		CTRL_TYPE_LIST,
		CTRL_TYPE_RADIO,
		CTRL_TYPE_TABLE,
		CTRL_TYPE_COLUMN,
		CTRL_TYPE_TAB,
		CTRL_TYPE_TEXT,
		CTRL_TYPE_SUBFORM,
		CTRL_TYPE_BROWSER,
		CTRL_TYPE_FRAME_SET,
		CTRL_TYPE_FRAME_FORM,
		CTRL_TYPE_CONTAINER,
		CTRL_TYPE_TREE,
		CTRL_TYPE_STATUS_BAR,
		CTRL_TYPE_SB_LABEL,
		CTRL_TYPE_SB_IMAGE,
		CTRL_TYPE_DOTNET;
	}

	public enum MgCursors {
		ARROW,
		WAITCURSOR,
		HAND,
		IBEAM;

		public int getValue() {
			return ordinal();
		}

		/**
		 * No range check is done: a value outside 0..3, e.g. 4, throws
		 * ArrayIndexOutOfBoundsException.
		 */
		public static MgCursors forValue(int value) {
			return values()[value];
		}
	}

	public enum DockingStyle {
		NONE,
		TOP,
		BOTTOM,
		LEFT,
		RIGHT,
		FILL;
	}

	public enum MgButtonStyle {
		CTRL_BUTTON_PUSH,
		CTRL_BUTTON_IMAGE,
		CTRL_BUTTON_HYPERTEXT;
	}

	// values 1..3 as the runtime sends them
	public enum AlignmentTypeHori {
		LEFT,
		CENTER,
		RIGHT;

		/**
		 * Returns 1 for LEFT, 2 for CENTER and 3 for RIGHT.
		 */
		public int getValue() {
			return ordinal() + 1;
		}

		/**
		 * The inverse of getValue: 2 reads values()[1], which is CENTER, and 0 or 4 throws
		 * ArrayIndexOutOfBoundsException.
		 */
		public static AlignmentTypeHori forValue(int value) {
			return values()[value - 1];
		}
	}

	public enum AlignmentTypeVert {
		TOP,
		CENTER,
		BOTTOM;

		/**
		 * Returns 1 for TOP, 2 for CENTER and 3 for BOTTOM.
		 */
		public int getValue() {
			return ordinal() + 1;
		}

		/**
		 * The inverse of getValue: 3 gives BOTTOM, and a value outside 1..3 throws
		 * ArrayIndexOutOfBoundsException.
		 */
		public static AlignmentTypeVert forValue(int value) {
			return values()[value - 1];
		}
	}

	public enum BottomPositionInterval {
		NoneRounded,
		RowHeight;
	}

	public enum ImageStyle {
		CTRL_IMAGE_STYLE_TILED,
		CTRL_IMAGE_STYLE_COPIED,
		CTRL_IMAGE_STYLE_SCALE_FIT,
		CTRL_IMAGE_STYLE_SCALE_FILL,
		CTRL_IMAGE_STYLE_DISTORTED;
	}

	public enum MgCheckState {
		UNCHECKED,
		CHECKED,
		INDETERMINATE;
	}

	public enum MgGradientStyle {
		NONE,
		HORIZONTAL,
		HORIZONTAL_SYMMETRIC,
		HORIZONTAL_WIDE,
		VERTICAL,
		VERTICAL_SYMMETRIC,
		VERTICAL_WIDE,
		FORWARD_DIAGONAL,
		FORWARD_DIAGONAL_SYMMETRIC,
		BACKWARD_DIAGONAL,
		BACKWARD_DIAGONAL_SYMMETRIC,
		DIAGONAL_LEFT,
		DIAGONAL_LEFT_SYMMETRIC,
		DIAGONAL_RIGHT,
		DIAGONAL_RIGHT_SYMMETRIC;

		/**
		 * @return the drawable orientation of a gradient style, or null for a style without one
		 */
		public static GradientDrawable.Orientation getOrientationFromMgGradientStyle(MgGradientStyle style) {
			// Symmetric and wide variants share the direction of their base style, DIAGONAL_LEFT
			// goes with FORWARD_DIAGONAL, and DIAGONAL_RIGHT goes with BACKWARD_DIAGONAL.
			switch (style) {
			case HORIZONTAL:
			case HORIZONTAL_SYMMETRIC:
			case HORIZONTAL_WIDE:
				return GradientDrawable.Orientation.LEFT_RIGHT;
			case VERTICAL:
			case VERTICAL_SYMMETRIC:
			case VERTICAL_WIDE:
				return GradientDrawable.Orientation.TOP_BOTTOM;
			case FORWARD_DIAGONAL:
			case FORWARD_DIAGONAL_SYMMETRIC:
			case DIAGONAL_LEFT:
			case DIAGONAL_LEFT_SYMMETRIC:
				return GradientDrawable.Orientation.TL_BR;
			case BACKWARD_DIAGONAL:
			case BACKWARD_DIAGONAL_SYMMETRIC:
			case DIAGONAL_RIGHT:
			case DIAGONAL_RIGHT_SYMMETRIC:
				return GradientDrawable.Orientation.TR_BL;
			// Only NONE reaches this branch; a null style throws NullPointerException at the
			// switch instead.
			default:
				return null;
			}
		}
	}

	public enum ScreenOrientation {
		DEFAULT,
		PORTRAIT,
		LANDSCAPE;
	}

	public enum Style {
		CTRL_DIM_2D,
		CTRL_DIM_3D,
		CTRL_DIM_3D_SUNKEN,
		CTRL_DIM_WINDOWS,
		CTRL_DIM_EMBOSS,
		STROKE;

		/**
		 * Ordinal mapping: CTRL_DIM_2D is 0 and STROKE is 5.
		 */
		public int getValue() {
			return ordinal();
		}

		/**
		 * A value outside 0..5 throws ArrayIndexOutOfBoundsException.
		 */
		public static Style forValue(int value) {
			return values()[value];
		}
	}

	public enum ScrollDirection {
		SCROLL_FORWARD,
		SCROLL_BACKWARD;
	}

	public enum Modifiers {
		MODIFIER_NONE,
		MODIFIER_SHIFT,
		MODIFIER_CTRL,
		MODIFIER_ALT,
		MODIFIER_SHIFT_CTRL,
		MODIFIER_SHIFT_ALT,
		MODIFIER_ALT_CTRL;
	}

	public enum MenuStyle {
		MENU_STYLE_PULLDOWN,
		MENU_STYLE_CONTEXT,
		MENU_STYLE_TOOLBAR;
	}

	public enum RowHighLightType {
		NONE,
		HIGHLIGHT_FRAME,
		HIGHLIGHT_BACKGROUND,
		HIGHLIGHT_BACKGROUND_CONTROLS;
	}

	public enum OSCommandShow {
		HIDE,
		NORMAL,
		MINIMIZE,
		MAXIMIZE;

		/**
		 * By ordinal: 0 gives HIDE and 3 gives MAXIMIZE, and any other value throws
		 * ArrayIndexOutOfBoundsException.
		 */
		public static OSCommandShow forValue(int value) {
			return values()[value];
		}
	}
}

/*
 * Holds the string pieces used to build and match the program's XML: markup fragments such as the
 * indent, angle brackets, end-tag and empty-tag terminators, the attribute quote and CDATA
 * delimiters, then element and attribute names, two path length limits and three date/time
 * patterns. There is no state or method; every member is a public static final constant, so
 * callers assemble markup by concatenation, for example START_TAG + MG_TAG_FLD yields a new line,
 * the indent and "<fld". A few names share one string value across groups, so editing one constant
 * leaves its twin unchanged.
 */
package com.torrazo.util;

/**
 * 	Contains all constants of XML tags/extrnal names
 */
public class XMLConstants {

	
	/**
	 * Three spaces form one indent level; START_TAG is built on it, so changing its width changes
	 * the indent of every element started with START_TAG.
	 */
	public final static	String	XML_TAB			= "   ";
	/**
	 * A newline, then XML_TAB, then "<", so each element opened with it begins on its own line one
	 * indent deep; opening with TAG_OPEN instead keeps the element on the current line with no
	 * indent.
	 */
	public final static	String	START_TAG		= "\n" + XML_TAB + "<";
	public final static	String	TAG_OPEN		= "<";
	public final static	String	TAG_CLOSE		= ">";
	/**
	 * Ends an element that has no children inside the same tag, e.g. "<fld" + attributes + "/>",
	 * so no END_TAG is written for it; TAG_CLOSE instead leaves the element open until END_TAG +
	 * name + TAG_CLOSE, as in "</fld>".
	 */
	public final static	String	TAG_TERM		= "/>";
	public final static	String	END_TAG			= "</";
	/**
	 * A double quote goes on both sides of an attribute value, so a value that holds a raw double
	 * quote would end the attribute early unless it is escaped first.
	 */
	public final static	String	XML_ATTR_DELIM	= "\"";
	/**
	 * Text between CDATA_START and CDATA_END is not parsed as markup, but the section ends at the
	 * first "]]>", so content that itself holds that sequence cannot be wrapped as it is.
	 */
	public final static	String	CDATA_START		= "<![CDATA[";
	public final static	String	CDATA_END		= "]]>";


	/**
	 * The full opening tag of the root element, with its id attribute already written in; it is
	 * not built from START_TAG, so it carries no newline or indent, and its matching close is
	 * MG_TAG_XML_END_TAGGED.
	 */
	public static final String  MG_TAG_OPEN			= "<xml id=\"MGDATA\">";
	public static final String  MG_TAG_XML			= "xml";
	/**
	 * The end-tag name without angle brackets, unlike MG_TAG_XML_END_TAGGED below, which adds
	 * them.
	 */
	public static final String  MG_TAG_XML_END		= "/xml";
	/**
	 * Evaluates to "</" + "xml" + ">" = "</xml>", which closes the element opened by MG_TAG_OPEN.
	 */
	public static final String  MG_TAG_XML_END_TAGGED		= END_TAG + MG_TAG_XML + TAG_CLOSE;
	public static final String  MG_TAG_PROP			= "prop";
	public static final String  MG_TAG_FLD			= "fld";
	public static final String  MG_TAG_FLDH			= "fldh";
	public static final String  MG_TAG_FONTTABLE	= "fonttable";
	public static final String	MG_TYPE_FACE		= "typeFace";
	public static final String  MG_TAG_COLORTABLE   = "colortable";
	public static final String  MG_TAG_FORM			= "form";
	public static final String  MG_TAG_FORMS		= "forms";
	public static final String  MG_TAG_FORM_PROPERTIES		= "propertiesForm";
	public static final String  MG_TAG_TASK			= "task";
	public static final String  MG_TAG_DCVALUES		= "dcvalues";
	public static final String MG_TAG_BOUNDARY 		= "boundary";
	public static final String MG_TAG_DVHEADER		= "dvheader";

	public static final String MG_ATTR_ISPRG = "isPrg";
	public static final String MG_ATTR_MIN = "min";
	public static final String MG_ATTR_MAX = "max";
	public static final String MG_ATTR_NULLALLOWED = "nullallowed";
	public static final String MG_ATTR_NULLVALUE = "nullvalue";
	public static final String MG_ATTR_NULLDEFAULT = "nulldefault";
	public static final String MG_ATTR_NULLDISPLAY = "nulldisplay";
	public static final String MG_ATTR_SIZE = "size";
	public static final String MG_ATTR_WINDOWS_HELP_FILE = "file";
	public static final String MG_ATTR_WINDOWS_HELP_COMMAND = "command";
	public static final String MG_ATTR_WINDOWS_HELP_KEY = "key";

	public static final String MG_ATTR_NAME			= "name";
	/**
	 * The attribute is written and read as "val", not "value".
	 */
	public static final String MG_ATTR_VALUE        = "val";
	public static final String MG_ATTR_EXP			= "exp";
	public static final String MG_ATTR_RETURN_VALUE_EXP = "returnValueExp";
	public static final String MG_ATTR_TASKID		= "taskid";
	public static final String MG_ATTR_CTL_IDX		= "ctl_idx";
	public static final String MG_ATTR_DITIDX		= "ditidx";
	public static final String MG_ATTR_MAINPRG		= "mainprg";
	public static final String MG_TAG_HELPTABLE	= "helptable";
	public static final String MG_TAG_HELPITEM		= "helpitem";
	/**
	 * The five help-type values are distinct single letters, and Java string equality is
	 * case-sensitive, so "p" would match none of them.
	 */
	public static final String MG_ATTR_HLP_TYP_PROMPT   = "P";
	public static final String MG_ATTR_HLP_TYP_TOOLTIP  = "T";
	public static final String MG_ATTR_HLP_TYP_WINDOWS  = "W";
	public static final String MG_ATTR_HLP_TYP_INTERNAL = "I";
	public static final String MG_ATTR_HLP_TYP_URL      = "U";
	public static final String MG_ATTR_OPEN_WIN		= "OpenWin";
	public static final String MG_ATTR_TASK_ISN     = "taskIsn";
	public static final String MG_ATTR_PROGRAM_ISN  = "programIsn";
	public static final String MG_ATTR_DATA_CTRL    = "data_ctrl";
	/**
	 * Same string as MG_TAG_FLD; XML keeps element names and attribute names apart, so the reuse
	 * is legal, but the two constants are independent and must be changed separately.
	 */
	public static final String MG_ATTR_FLD			= "fld";
	public static final String MG_ATTR_ID			= "id";
	public static final String MG_ATTR_ORIENTATION	= "orientation";
	public static final String MG_ATTR_STYLE		= "style";
	public static final String MG_ATTR_PICTURE		= "picture";
	public static final String MG_ATTR_MENU_CONTENT	= "MenusContent";
	public static final String MG_ATTR_TYPE			= "type";
	public static final String MG_ATTR_INTERACTIVE		= "interactive";
	public static final String MG_ATTR_STUDIO_VALUE		= "studioValue";
	public static final String MG_ATTR_NULL_ARITHMETIC	= "nullArithmetic";
	public final static String MG_TAG_CONTROL			= "control";
	public static final String MG_ATTR_PART_OF_DATAVIEW = "partOfDataview";
	public static final String MG_TAG_RECOMPUTE         = "recompute";

	public static final String	MG_TAG_RANGES					= "ranges";

	public static final String MG_ATTR_USERSTATE_ID     = "userStateId";
	public static final String MG_ATTR_ICON_FILE_NAME   = "iconFileName";

	public static final String MG_ATTR_IS_OFFLINE		= "IsOffline";
	public static final String MG_ATTR_ASSEMBLY_PATH	= "path";
	public static final String	MG_ATTR_PB_IMAGES_NUMBER		= "PBImagesNumber";
	public static final String	MG_ATTR_ASSEMBLY_CONTENT		= "Content";

	public static final String	MG_ATTR_BLOB_CONTENT		= "ContentType";

	public static final String	MG_ATTR_IS_GUI_THREAD_EXECUTION		= "isGuiThreadExecution";


	public static final String	MG_ATTR_TOOLKIT_PARENT_TASK		= "toolkit_parent_task";

	public static final String  MG_ATTR_DEFAULTVALUE = "defaultvalue";
	public static final String MG_ATTR_DATA_TYPE     = "dataType";
	public static final String MG_ATTR_VAR_NAME           = "var_name";

	public static final String	MG_ATTR_DB_MODIFIABLE	= "db_modifiable";
	public static final String	MG_ATTR_HEIGHT				= "height";
	public static final String	MG_ATTR_EXPAND			= "expand";
	public static final String	MG_ATTR_FULLNAME		= "fullname";
	public static final String	MG_TAG_ASSEMBLY			= "assembly";
	public static final String	MG_TAG_ASSEMBLIES		= "assemblies";

	public static final String	MG_TAG_TASKDEFINITIONID_ENTRY	= "taskDefinitionId";

	public static final String	MG_TAG_COLOR_ENTRY				= "color";

	public static final String	MG_TAG_FONT_ENTRY				= "font";
	/**
	 * Shares the value "name" with MG_ATTR_NAME, just as MG_ATTR_INTERNAL_HELP_TYPE below shares
	 * "type" with MG_ATTR_TYPE; each pair is two separate constants.
	 */
	public static final String	MG_ATTR_INTERNAL_HELP_NAME               = "name";
	public static final String	MG_ATTR_INTERNAL_HELP_FACTORX            = "factorx";
	public static final String	MG_ATTR_INTERNAL_HELP_FACTORY            = "factory";
	public static final String	MG_ATTR_INTERNAL_HELP_FRAMEX             = "framex";
	public static final String	MG_ATTR_INTERNAL_HELP_FRAMEY             = "framey";
	public static final String	MG_ATTR_INTERNAL_HELP_SIZEDX             = "sizedx";
	public static final String	MG_ATTR_INTERNAL_HELP_SIZEDY             = "sizedy";
	public static final String	MG_ATTR_INTERNAL_HELP_FRAMEDX            = "famedx";
	public static final String	MG_ATTR_INTERNAL_HELP_FRAMEDY            = "framedy";
	public static final String	MG_ATTR_INTERNAL_HELP_SYSTEM_MENU        = "sysmenu";
	public static final String	MG_ATTR_INTERNAL_HELP_BORDERSTYLE        = "borderstyle";
	public static final String	MG_ATTR_INTERNAL_HELP_TYPE               = "type";
	public static final String	MG_ATTR_INTERNAL_HELP_FONT_TABLE_INDEX   = "fonttableindex";
	public static final String MG_ATTR_INTERNAL_TITLE_BAR = "titlebar";

	public static final String	MG_ATTR_DOTNET_ASSEMBLY_ID	= "assembly_id";

	public static final String MG_ATTR_DOTNET_TYPE		= "dn_type";

	public static final String	MG_TAG_OBJECT_REFERENCE		= "objectRef";
	public static final String	MG_ATTR_ISSPECIFIC			= "isSpecific";
	public static final String	MG_TAG_TREE					= "tree";
	public static final String	MG_TAG_NODE					= "node";
	public static final String	MG_ATTR_HASHCODE			= "hashCode";

	public static final String	MG_ATTR_CHILDREN_RETRIEVED	= "children_retrieved";
	public static final String	MG_ATTR_LINKED_PARENT		= "linked_parent";

	public static final String	MG_TAG_COLORTABLE_ID	= "colortableId";

	public static final String	MG_ATTR_IS_GENERIC		= "isGeneric";
	public static final String	MG_ATTR_TEXTAREA		= "text_area";

	public static final String MG_ATTR_VEC_CELLS_CONTENT    = "CellContentType";
	public static final String MG_ATTR_VEC_CELLS_SIZE       = "vecCellsSize";
	public static final String MG_ATTR_VEC_CELLS_ATTR = "vec_cells_attr";

	public static final String	MG_ATTR_MENUS_FILE_NAME  = "menusFileName";

	public static final String MG_ATTR_IS_FRAMESET = "isFrameSet";
	
	public static final String MG_ATTR_SYS_CONTEXT_MENU = "systemContextMenu";

	public static final String MG_ATTR_CONTAINER = "container";
	public static final String MG_ATTR_IS_LIGAL_RC_FORM = "isLegalRcForm";
	
	/**
	 * One more than MAX_PATH: 261 = 260 + 1.
	 */
	public static final int FILE_NAME_SIZE				= 261;

	/**
	 * The two literals are kept one apart, but nothing in code links them, so changing one does
	 * not move the other.
	 */
	public static final int MAX_PATH				= 260;


	/**
	 * HH is the hour on a 24-hour clock, mm is minutes and ss is seconds, each two digits, so a
	 * time five minutes and nine seconds past hour 14 prints as 14:05:09.
	 */
	public static final String HTTP_ERROR_TIME_FORMAT = "HH:mm:ss";
	/**
	 * Day first, then month, then a four-digit year, separated by slashes; uppercase MM is the
	 * month here, while lowercase mm in the time patterns is minutes.
	 */
	public static final String ERROR_LOG_DATE_FORMAT = "dd/MM/yyyy";
	public static final String ERROR_LOG_TIME_FORMAT = "HH:mm:ss.f";
}

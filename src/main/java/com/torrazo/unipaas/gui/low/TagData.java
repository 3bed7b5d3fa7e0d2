/*
 * Per-widget state kept in a view's tag. Handlers and managers use it to find a view's runtime
 * mapping, saved bounds, placement, container manager and UI flags without subclassing the view.
 * Most members are plain pairs that share one name for getter and setter. The focus members link a
 * form to its focused control: InFocusControl stores the map data, and LastFocusedMapData and
 * LastFocusedControl read that same value, the latter resolving it to a view through the shared
 * ControlsMap.
 */
package com.torrazo.unipaas.gui.low;

import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.torrazo.unipaas.gui.GuiEnums;
import com.torrazo.unipaas.gui.GuiEnums.ImageStyle;
import com.torrazo.editors.StaticControlEditor;
import com.torrazo.unipaas.management.gui.MenuEntry;
import com.quavatia.custom.views.TableControl;

import java.util.ArrayList;

/**
 * The data kept in the tag of every widget: its map data, saved bounds, image, placement, container
 * manager and state flags
 */
public class TagData {
	public boolean IgnoreKeyDown;
	public boolean IgnoreKeyPress;
	public boolean GetSuggestedValueOfChoiceControl;
	public boolean IsDotNetControl;
	public boolean OnHovering;
	public boolean OnMouseDown;
	public boolean EditTextAcceptReturn;
	public boolean ContainsSubFormOrFrame;
	public boolean IsEditor;
	public boolean IsInnerPanel;
	public String SuggestedValueOfChoiceControl;
	public String TextToDisplay;
	public String BrowserControlStatusText;
	public GuiEnums.MgButtonStyle ButtonStyle;
	/**
	 * These colours are boxed, so each stays null until it is assigned.
	 */
	public Integer HoveringFGColor;
	public Integer HoveringBGColor;
	public Integer VisitedFGColor;
	public Integer VisitedBGColor;
	public Integer OriginalFGColor;
	public Integer OriginalBGColor;
	public boolean LinkVisited;
	public PlacementData PlacementData;
	public StaticControlEditor TmpEditor;

	/**
	 * The widget's link to its runtime control and row index, as read through getControl and
	 * getIdx.
	 */
	private MapData _mapData;
	private Rect _bounds;
	private String _imageFileName;
	private BitmapDrawable _image;
	private ImageStyle _imageStyle;
	private MinSizeInfo _minSizeInfo;
	/**
	 * Also returned by LastFocusedMapData; both names read this one field.
	 */
	private MapData _inFocusControl;
	private int _pbImagesNumber;
	private ContainerManager _containerManager;
	private PlacementLayout _placementLayout;
	/**
	 * A widget starts visible and enabled until told otherwise.
	 */
	private boolean _visible = true;
	private boolean _enabled = true;
	private boolean _checkAutoWide;
	private String _listControlOriginalValue;
	private MgSplitContainerData _mgSplitContainerData;
	private ColumnManager _columnManager;
	private ArrayList<TableControl> _tableControls;
	private MenuEntry _guiMenuEntry;

	public MapData MapData() {
		return _mapData;
	}

	public void MapData(MapData value) {
		_mapData = value;
	}

	public Rect Bounds() {
		return _bounds;
	}

	public void Bounds(Rect value) {
		_bounds = value;
	}

	public String ImageFileName() {
		return _imageFileName;
	}

	public void ImageFileName(String value) {
		_imageFileName = value;
	}

	public BitmapDrawable Image() {
		return _image;
	}

	public void Image(BitmapDrawable value) {
		_image = value;
	}

	public ImageStyle ImageStyle() {
		return _imageStyle;
	}

	public void ImageStyle(ImageStyle value) {
		_imageStyle = value;
	}

	public MinSizeInfo MinSizeInfo() {
		return _minSizeInfo;
	}

	public void MinSizeInfo(MinSizeInfo value) {
		_minSizeInfo = value;
	}

	public MapData InFocusControl() {
		return _inFocusControl;
	}

	public void InFocusControl(MapData value) {
		_inFocusControl = value;
	}

	/**
	 * @return the map data of the control that has the focus on this form
	 */
	public MapData LastFocusedMapData() {
		return _inFocusControl;
	}

	/**
	 * @return the view of the control that has the focus on this form, or null
	 */
	public View LastFocusedControl() {
		if (_inFocusControl == null)
			return null;
		// The map data gives a control and row. A logical control registered there is replaced by
		// its editor control, and anything that is not a View gives null.
		Object widget = ControlsMap.getInstance().object2Widget(_inFocusControl.getControl(), _inFocusControl.getIdx());
		if (widget instanceof LogicalControl)
			widget = ((LogicalControl) widget).getEditorControl();
		return (widget instanceof View ? (View) widget : null);
	}

	public int PBImagesNumber() {
		return _pbImagesNumber;
	}

	public void PBImagesNumber(int value) {
		_pbImagesNumber = value;
	}

	/**
	 * These setters assign the public fields of the same name, which callers may also write
	 * directly.
	 */
	public void HoveringFGColor(Integer value) {
		HoveringFGColor = value;
	}

	public void HoveringBGColor(Integer value) {
		HoveringBGColor = value;
	}

	public void VisitedFGColor(Integer value) {
		VisitedFGColor = value;
	}

	public void VisitedBGColor(Integer value) {
		VisitedBGColor = value;
	}

	public void LinkVisited(boolean value) {
		LinkVisited = value;
	}

	public ContainerManager ContainerManager() {
		return _containerManager;
	}

	public void ContainerManager(ContainerManager value) {
		_containerManager = value;
	}

	public PlacementLayout PlacementLayout() {
		return _placementLayout;
	}

	public void PlacementLayout(PlacementLayout value) {
		_placementLayout = value;
	}

	public boolean Visible() {
		return _visible;
	}

	public void Visible(boolean value) {
		_visible = value;
	}

	public boolean Enabled() {
		return _enabled;
	}

	public void Enabled(boolean value) {
		_enabled = value;
	}

	public boolean CheckAutoWide() {
		return _checkAutoWide;
	}

	public void CheckAutoWide(boolean value) {
		_checkAutoWide = value;
	}

	public String ListControlOriginalValue() {
		return _listControlOriginalValue;
	}

	public void ListControlOriginalValue(String value) {
		_listControlOriginalValue = value;
	}

	public MgSplitContainerData MgSplitContainerData() {
		return _mgSplitContainerData;
	}

	public void MgSplitContainerData(MgSplitContainerData value) {
		_mgSplitContainerData = value;
	}

	public ColumnManager ColumnManager() {
		return _columnManager;
	}

	public void ColumnManager(ColumnManager value) {
		_columnManager = value;
	}

	/**
	 * @return the tables of the form
	 */
	public ArrayList<TableControl> TableControls() {
		// The list is created on first use, so this never returns null and callers can add to it
		// directly.
		if (_tableControls == null)
			_tableControls = new ArrayList<TableControl>();
		return _tableControls;
	}

	public MenuEntry guiMenuEntry() {
		return _guiMenuEntry;
	}

	public void guiMenuEntry(MenuEntry value) {
		_guiMenuEntry = value;
	}

	/**
	 * Returns the public field of the same name.
	 */
	public boolean IgnoreKeyDown() {
		return IgnoreKeyDown;
	}

	public boolean IsEditor() {
		return IsEditor;
	}
}

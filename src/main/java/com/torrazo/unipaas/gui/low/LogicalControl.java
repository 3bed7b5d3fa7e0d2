/*
 * Base of controls without a view of their own. The container manager of the parent view paints
 * them in its onDraw, or shows them in table rows, through a coordinator chosen at construction.
 * Setters store a property and call Refresh, which refreshes the coordinator and copies all
 * properties onto the view showing the control, if any. paint draws the background, then the
 * foreground, inside the container's canvas. setFocus shows a temporary editor for a control that
 * has none.
 */
package com.torrazo.unipaas.gui.low;

import Controls.com.torrazo.support.IBackground;
import Controls.com.torrazo.support.IForeground;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.prirara.java.elemnts.ContentAlignmentEnum.ContentAlignment;
import com.prirara.java.elemnts.Font;
import com.prirara.java.elemnts.Rectangle;
import com.quavatia.custom.views.MgTextBox;
import com.quavatia.custom.views.TableControl;
import com.torrazo.richclient.gui.GuiMgControl;
import com.torrazo.unipaas.env.MgColor;
import com.torrazo.unipaas.gui.GuiEnums;
import com.torrazo.unipaas.gui.GuiEnums.ImageStyle;

/**
 * A control without a view of its own ("logical" control): its container paints it and hit-tests it.
 * It gets a real view only to be edited (the container's editor) or shown in a table row.
 */
public class LogicalControl implements IBackground
{
	private GuiMgControl _guiMgControl;
	private ContainerManager _containerManager;
	/**
	 * The runtime row of the control, returned by MgRow().
	 */
	public int _mgRow;
	public PlacementData placementData;
	/**
	 * When set, it replaces the plain colour fill in paintBackground. Colour changes rebuild it in
	 * backgroundChanged, and a tiled image replaces it in setBackgroundImage.
	 */
	public Drawable BackgroundDrawable;
	protected ICoordinator _coordinator;
	/**
	 * The image drawn as content; it stays null for a tiled image, which is drawn as the
	 * background instead.
	 */
	protected Drawable _displayImage;

	private String _text;
	private ContentAlignment _contentAlignment = ContentAlignment.MiddleLeft;
	private GuiEnums.Style _style = GuiEnums.Style.CTRL_DIM_2D;
	private boolean _visible = true;
	private boolean _enabled = true;
	private boolean _multiLine;
	private boolean _passwordEdit;
	private Font _font;
	private MgColor _backgroundColor, _foregroundColor;
	private String _imageFileName;
	private BitmapDrawable _orgImage;
	private ImageStyle _imageStyle;

	/**
	 * The control joins the container manager of its parent: painted by a form, subform or group
	 * (BasicControlsManager), or shown in the rows of a table (TableManager).
	 */
	public LogicalControl(GuiMgControl guiMgControl, View parent)
	{
		_guiMgControl = guiMgControl;
		_containerManager = GuiUtils.getContainerManager(parent);
		placementData = new PlacementData(new Rectangle());
		// For any other container, no coordinator is made, and Refresh then returns at once.
		if (_containerManager instanceof BasicControlsManager)
		{
			_coordinator = new BasicCoordinator(this);
			// the container paints its logical controls in onDraw
			parent.setWillNotDraw(false);
		}
		else if (_containerManager instanceof TableManager)
			_coordinator = new TableCoordinator(this, (TableManager) _containerManager, guiMgControl.getLayer() - 1);
	}

	public GuiMgControl GuiMgControl() { return _guiMgControl; }
	public ContainerManager ContainerManager() { return _containerManager; }
	public ICoordinator Coordinator() { return _coordinator; }
	public int MgRow() { return _mgRow; }

	public Rectangle getRectangle()
	{
		return _coordinator.getRectangle();
	}

	/**
	 * sets the position and size the runtime gave the control, in its container's coordinates
	 */
	public void setBounds(Rect rect)
	{
		// In a table, the cell bounds are also given to the manager before the coordinator stores
		// them.
		if (_containerManager instanceof TableManager)
			((TableManager) _containerManager).setCellBounds(_guiMgControl, rect);
		_coordinator.X(rect.left);
		_coordinator.Y(rect.top);
		_coordinator.Width(rect.width());
		_coordinator.Height(rect.height());
	}

	/**
	 * @return the view that shows this control now (its editor or its table cell), or null
	 */
	public View getEditorControl()
	{
		return _coordinator.getEditorControl();
	}

	public String getValue()
	{
		return getSpecificControlValue();
	}

	public String getSpecificControlValue()
	{
		return Text();
	}

	public String Text() { return _text; }
	/**
	 * Each such setter stores the value, then calls Refresh(true), so the showing view is updated
	 * immediately.
	 */
	public void Text(String value) { _text = value; Refresh(true); }

	public ContentAlignment ContentAlignment() { return _contentAlignment; }
	public void ContentAlignment(ContentAlignment value) { _contentAlignment = value; Refresh(true); }

	public GuiEnums.Style Style() { return _style; }
	public void Style(GuiEnums.Style value) { _style = value; Refresh(true); }

	public boolean Visible() { return _visible; }
	/**
	 * The container is invalidated only when visibility actually changes.
	 */
	public void Visible(boolean value) { boolean changed = (_visible != value); _visible = value; if (changed) Invalidate(true); }

	public boolean Enabled() { return _enabled; }
	public void Enabled(boolean value) { _enabled = value; Refresh(true); }

	public int Width() { return _coordinator.Width(); }
	public void Width(int value) { _coordinator.Width(value); }

	public Font Font() { return _font; }
	public void Font(Font font) { _font = font; Refresh(true); }

	public boolean MultiLine() { return _multiLine; }
	public void MultiLine(boolean value) { _multiLine = value; Refresh(true); }

	public void PasswordEdit(boolean value) { _passwordEdit = value; Refresh(true); }

	@Override
	public MgColor BackgroundColor() { return _backgroundColor; }
	@Override
	public void BackgroundColor(MgColor value) { _backgroundColor = value; backgroundChanged(); Refresh(true); }

	public MgColor ForegroundColor() { return _foregroundColor; }
	public void ForegroundColor(MgColor value) { _foregroundColor = value; Refresh(true); }

	/**
	 * Rebuilds BackgroundDrawable after a colour change; the controls with a border or gradient
	 * build their own.
	 */
	@Override
	public void backgroundChanged()
	{
		// A null colour leaves the previous drawable in place.
		if (_backgroundColor != null)
			BackgroundDrawable = new ColorDrawable(GuiUtils.mgColor2Color(_backgroundColor, GuiUtils.supportTransparency(this)));
	}

	@Override
	public Drawable OriginalBackground()
	{
		return null;
	}

	/**
	 * the background of a cell that lets the row colour show through
	 */
	public Drawable getBackgroundTransparent()
	{
		return new ColorDrawable(Color.TRANSPARENT);
	}

	public void setBackgroundDrawable(Drawable drawable)
	{
		BackgroundDrawable = drawable;
		Refresh(true);
	}

	public String ImageFileName() { return _imageFileName; }
	public BitmapDrawable OrgImage() { return _orgImage; }
	public ImageStyle ImageStyle() { return _imageStyle; }
	public Drawable DisplayImage() { return _displayImage; }

	/**
	 * A tiled image becomes the background (setBackgroundImage); others are drawn as the image.
	 */
	public void setImageInfo(String imageFileName, BitmapDrawable image, ImageStyle imageStyle)
	{
		_imageFileName = imageFileName;
		_orgImage = image;
		_imageStyle = imageStyle;
		// A tiled image has no display image; setBackgroundImage turns it into a repeating
		// background.
		_displayImage = (imageStyle == ImageStyle.CTRL_IMAGE_STYLE_TILED) ? null : image;
		Refresh(true);
	}

	public void setBackgroundImage()
	{
		// Nothing changes unless an image is set and its style is tiled.
		if (_orgImage != null && _imageStyle == ImageStyle.CTRL_IMAGE_STYLE_TILED)
		{
			BitmapDrawable tiled = new BitmapDrawable(_orgImage.getBitmap());
			tiled.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			BackgroundDrawable = tiled;
		}
	}

	public boolean canHit(boolean checkEnabled)
	{
		// When checkEnabled is false, a disabled but visible control can still be hit.
		return Visible() && (!checkEnabled || Enabled());
	}

	/**
	 * Takes the control out of its container: it is no longer painted nor hit.
	 */
	public void Dispose()
	{
		// Only form, subform and group managers keep a list of logical controls; in a table, only
		// the repaint happens.
		if (_containerManager instanceof BasicControlsManager && ((BasicControlsManager) _containerManager).LogicalControls() != null)
			((BasicControlsManager) _containerManager).LogicalControls().remove(this);
		Invalidate(true);
	}

	public void paint(Canvas g)
	{
		Rectangle rectangle = getRectangle();
		if (!Visible() || rectangle == null)
			return;
		Rect rect = rectangle.Bounds();
		// The background may keep its transparency but the foreground may not. Without colours,
		// the background is transparent and the text is black.
		int bgColor = (_backgroundColor != null) ? GuiUtils.mgColor2Color(_backgroundColor, true) : Color.TRANSPARENT;
		int fgColor = (_foregroundColor != null) ? GuiUtils.mgColor2Color(_foregroundColor, false) : Color.BLACK;
		// The save and restore keep canvas changes made by a subclass painter from affecting the
		// next control.
		g.save();
		paintBackground(g, rect, bgColor, fgColor, _backgroundColor != null);
		paintForeground(g, rect, fgColor);
		g.restore();
	}

	public void paintBackground(Canvas g, Rect rc, int bgColor, int fgColor, boolean toFill)
	{
		// A background drawable wins over the colour, and toFill is used only when no drawable
		// exists.
		if (BackgroundDrawable != null)
		{
			BackgroundDrawable.setBounds(rc);
			BackgroundDrawable.draw(g);
		}
		else if (toFill)
		{
			Paint paint = new Paint();
			paint.setColor(bgColor);
			g.drawRect(rc, paint);
		}
	}

	public void paintForeground(Canvas g, Rect rect, int fgColor)
	{
		// A copy of the rectangle is passed, so the caller's Rect is not changed by printText.
		GuiUtils.printText(g, new Rect(rect), fgColor, (_font != null) ? _font.typeface() : null, Text(), MultiLine(), ContentAlignment(),
				Enabled(), MultiLine(), false, false, false);
	}

	/**
	 * Repaints the control: its container redraws, a table rebinds its rows.
	 */
	public void Invalidate(boolean wholeParent)
	{
		// A table rebinds its rows, while any other container view redraws; with no manager,
		// nothing happens.
		View container = (_containerManager != null) ? _containerManager.mainControl : null;
		if (container instanceof TableControl)
			((TableControl) container).refreshRows();
		else if (container != null)
			container.invalidate();
	}

	/**
	 * After a change the control is repainted and the view showing it gets the new properties.
	 */
	public void Refresh(boolean changed)
	{
		// Without a coordinator, the control neither repaints nor updates a view.
		if (!changed || _coordinator == null)
			return;
		_coordinator.Refresh(true);
		View editor = getEditorControl();
		if (editor != null)
			setProperties(editor, false);
	}

	/**
	 * Puts the control's properties on the view that shows it.
	 */
	public void setProperties(View control, boolean isRowSelected)
	{
		if (control == null)
			return;
		// Colours and font are pushed only when set, so otherwise the view keeps its own.
		control.setEnabled(Enabled());
		if (control instanceof IBackground && _backgroundColor != null)
			((IBackground) control).BackgroundColor(_backgroundColor);
		if (control instanceof IForeground && _foregroundColor != null)
			((IForeground) control).ForegroundColor(_foregroundColor);
		if (_font != null)
			GuiUtils.setFont(control, _font);
		// The subclass hook runs last, so its settings override the common ones.
		setSpecificControlProperties(control);
	}

	public void setSpecificControlProperties(View control)
	{
	}

	public void setPasswordToControl(View control)
	{
		if (control instanceof MgTextBox)
			GuiUtils.setPasswordEdit((MgTextBox) control, _passwordEdit);
	}

	/**
	 * The runtime parks on the control: a control of a form, subform or group is shown in the
	 * container's editor, which takes the focus.
	 */
	public void setFocus() throws Exception
	{
		View editor = getEditorControl();
		// A control of a form, subform or group that has no editor yet gets a temporary one from
		// its manager. A table control without a cell view gets no focus.
		if (editor == null && _containerManager instanceof BasicControlsManager)
			editor = ((BasicControlsManager) _containerManager).showTmpEditor(this);
		if (editor != null)
			GuiUtils.setFocus(editor);
	}
}

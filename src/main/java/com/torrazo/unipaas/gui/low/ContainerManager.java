/*
 * Links a container view to its manager by storing the manager in the view's TagData, and creates
 * that TagData first when the view has no tag. toControl then builds a widget for a runtime
 * control with the container's context and adds it to the container when the build succeeds.
 */
package com.torrazo.unipaas.gui.low;

import android.view.View;

import com.torrazo.richclient.gui.GuiMgControl;

/**
 * Manager of the controls of a container view (form, subform, group, table). It keeps itself in
 * the container's TagData.
 */
public class ContainerManager {
	public View mainControl;

	public ContainerManager(View mainControl) {
		this.mainControl = mainControl;
		if (mainControl.getTag() == null)
			GuiUtils.CreateTagData(mainControl);
		((TagData) mainControl.getTag()).ContainerManager(this);
	}

	/**
	 * Creates a real widget for a control of this container, e.g. the editor of a logical control
	 * 
	 * @return the widget, added to the container
	 */
	public View toControl(GuiMgControl guiMgControl) {
		View control = GuiUtils.createControl(guiMgControl, null, mainControl.getContext());
		if (control != null)
			GuiUtils.addToContainer(mainControl, control);
		return control;
	}
}

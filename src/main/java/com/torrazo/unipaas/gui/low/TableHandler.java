package com.torrazo.unipaas.gui.low;

import android.view.View;

import com.torrazo.unipaas.Events;
import com.quavatia.custom.views.TableControl;
import com.quavatia.custom.views.TableItem;
import com.quavatia.custom.views.TableItemDisposeArgs;

/// <summary> Table Control handler </summary>
public class TableHandler extends HandlerBase
{
	private static TableHandler _instance=null;
	
	/**
	 * Lazily creates the one shared handler on the first call; every later call returns that same
	 * instance.
	 */
	public static TableHandler getInstance()
	{
		if (_instance==null)
			_instance = new TableHandler();
		return _instance;
	}
	private TableHandler() {}
	
	public void addHandler(TableControl table)
	{
	}
	

	@Override
	public void handleEvent(EventType type, Object sender,Object param) throws Exception {
	    TableControl table = (TableControl)sender;
        TableManager tableManager = GuiUtils.getTableManager(table);
        // A table without a manager gets no handling at all, not even the children pass at the
        // end.
        if (tableManager == null)
		{
			return;
		}
		 switch (type){
			case BEFORE_REORDER:
				// In case the table item was reordered prior to this event, 
                // need to fire OnMouseDown on this table, to change to current record
				Events.OnMouseDown(null, ControlsMap.getInstance().getMapData(sender).getControl(), null, true, 0);
				break;
			// Erase and paint return at once, so the children pass at the end is never reached for
			// them.
			case ERASE_ITEM:
                return;
			case PAINT_ITEM:
				return;
			case REORDER_ENDED:
				// a reorder happened on the table control, table manager must be refreshed
				tableManager.refreshPage();
				break;
			case PLACEMENT_LAYOUT:
		        View containerForm = GuiUtils.FindForm(table);
		        if (containerForm == null)
		        {
		            // this table is no yet on the form
		            return;
		        }
				TagData formTagData = (TagData)(containerForm.getTag());
				return;
				
			case RESIZE:
				tableManager.resize();
	            break;

			case DISPOSE_ITEM:
                TableItem item = (TableItem)param;
                tableManager.cleanItem(item);
                return;
			// Item 0 is read and TableDisposed is raised before the default handler disposes the
			// child controls. The table is then taken off the TableControls list of the form it is on.
			case DISPOSED:
                table.TableDisposed.invoke(table, new TableItemDisposeArgs(table.getItem(0)));
                //send table control to Default handler, to dispose all of it controls
      		    DefaultHandler.getInstance().handleEvent(EventType.DISPOSED, table, null, null);
                containerForm = GuiUtils.FindForm(table);
                if (containerForm != null) // null when the table is on no form, as in the layout case
                    ((TagData)containerForm.getTag()).TableControls().remove(table);
			    return;
            // Only unlisted events and the cases that break reach the children pass below.
            default:
                break;
		}
		 //go over children
		DefaultContainerHandler.getInstance().handleEvent(type, sender, param);
	}	
}

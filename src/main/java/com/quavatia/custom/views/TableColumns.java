/*
 * Keeps a table's columns in its own _columns list and links each column added or inserted to the
 * TableControl given at construction. The Object overloads cast to TableColumn and delegate to the
 * typed methods, so any other type throws ClassCastException.
 */
package com.quavatia.custom.views;

import java.util.ArrayList;

public class TableColumns extends ArrayList<TableColumn>
{
	ArrayList<TableColumn> _columns;
	public TableControl TableControl;
	public TableColumns(TableControl tableControl)
	{
		TableControl = tableControl;
		_columns = new ArrayList<TableColumn>();

	}
	public int IndexOf(TableColumn item)
	{
		return _columns.indexOf(item);
	}
	public void Insert(int index, TableColumn item)
	{
		// initialize table column
		item.TableControl(TableControl);
		_columns.add(index, item);
	}
	public void RemoveAt(int index)
	{
		_columns.remove(index);
	}
	public TableColumn Column(int index)
	{
		return _columns.get(index);
	}
	public void Column(int index, TableColumn value)
	{
		_columns.set(index,value);
	}
	public void Add(TableColumn item)
	{
		_columns.add(item);
		item.TableControl(TableControl);
	}
	public void Clear()
	{
		// Removing from the end keeps the indexes of the remaining columns unchanged during the
		// loop.
		for(int i = _columns.size() - 1; i >= 0; i--)
		{
			RemoveAt(i);
		}
	}
	public boolean Contains(TableColumn item)
	{
		return _columns.contains(item);
	}
	public int Count()
	{
		return _columns.size();
	}
	public boolean IsReadOnly()
	{
		return false;
	}
	public boolean Remove(TableColumn item)
	{
		int index = IndexOf(item);
		if (index >= 0)
		{
			this.RemoveAt(index);
			return true;
		}
		return false;
	}

	public int Add(Object value)
	{
		Add((TableColumn)value);
		// Returns the column's position after appending, found by searching the list.
		return IndexOf(value);
	}
	public boolean Contains(Object value)
	{
		return Contains((TableColumn)value);
	}
	public int IndexOf(Object value)
	{
		return IndexOf((TableColumn)value);
	}
	public void Insert(int index, Object value)
	{
		Insert(index, (TableColumn)value);
	}
	public boolean IsFixedSize()
	{
		return false;
	}
	public void Remove(Object value)
	{
		Remove((TableColumn)value);
	}
	public boolean IsSynchronized()
	{
		return false;
	}

	/**
	 * order[i] is the old position of the column to place at i; for columns A, B, C and order {2,
	 * 0, 1} the result is C, A, B. The new list has exactly order.length entries.
	 */
	public void Sort(Integer[] order)
	{
  		ArrayList<TableColumn> tempColumns = new ArrayList<TableColumn>(_columns.size());
		for (int i = 0; i < order.length; i++)
			tempColumns.add(i, _columns.get(order[i]));
		_columns.clear();
 		_columns = tempColumns;	
	}
}

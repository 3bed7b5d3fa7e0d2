/*
 * Lazily created singleton that maps any object key to an ordered list of GUI commands, where each
 * command's Index chooses its slot.
 */
package com.quavatia.myact;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class MyCommandMap 
{
	private Hashtable<Object,ArrayList<JavaGuiCommands>> _commandMapHash = new Hashtable<Object,ArrayList<JavaGuiCommands>>();
	private static MyCommandMap _instance;
	public void ClearData()
	{
		_commandMapHash.clear();
	}
	public Enumeration DataSet()
	{
		return _commandMapHash.keys();
	}
	public static MyCommandMap  getInstance() 
	{
		if (_instance == null)
			_instance = new MyCommandMap();

		return _instance;

	}
	public ArrayList<JavaGuiCommands> GetCommandListArray(Object ObjectId)
	{
		return _commandMapHash.get(ObjectId);
		
	}
	public JavaGuiCommands GetCommand(Object ObjectId,int Index)
	{
		ArrayList<JavaGuiCommands> List;
		List = GetCommandListArray(ObjectId);
		// Returns null only when the key has no list; an Index outside the list throws
		// IndexOutOfBoundsException.
		return List!=null ? List.get(Index):null;
		
	}
	public void InsertCommandToList(Object ObjectId,JavaGuiCommands Command)
	{
		ArrayList<JavaGuiCommands>  List;
		List = _commandMapHash.get(ObjectId);
		if (List == null) 
		{
		    List = new ArrayList<JavaGuiCommands>();
		}
		// An existing slot is replaced; otherwise the command is appended, so with 2 entries an
		// Index of 5 lands at position 2.
		if (List.size() > Command.Index)
		{
		    List.set(Command.Index, Command);
		}
		else
		{
			List.add(Command);
		}
		_commandMapHash.put(ObjectId, List);
	}
}

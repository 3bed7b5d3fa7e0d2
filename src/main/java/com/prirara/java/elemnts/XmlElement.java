/*
 * Links each element to its parent, children and siblings so a tree can be walked any way;
 * attributes sit in a Hashtable, which rejects null names and values.
 */
package com.prirara.java.elemnts;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * One element of an XmlDocument: its name, attributes and links to its relatives.
 */
public class XmlElement
{
	public String Name;
	public Hashtable<String, String> values = new Hashtable<String, String>();
	public ArrayList<XmlElement> ChildNodes;
	public XmlElement ParentNode;
	public XmlElement NextElement;
	public XmlElement PrevElement;

	public XmlElement(String name)
	{
		Name = name;
	}
}

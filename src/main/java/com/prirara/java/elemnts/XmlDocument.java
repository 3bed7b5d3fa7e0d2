package com.prirara.java.elemnts;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A small element tree. Each element links to its parent, keeps its children in a list, and links
 * to its neighbors through NextElement and PrevElement.
 */
public class XmlDocument 
{
	public XmlElement  DocumentElement;
	String      XmlDeclartion;
	
	XmlElement cursor = null;
	
	public void CreateXmlDeclaration(String Version, String Coding)
	{
		// Values are inserted as given; ("1.0", "UTF-8") gives <?xml version="1.0"
		// encoding="UTF-8"?>.
		this.XmlDeclartion = "<?xml version=\""+Version+"\" encoding=\""+Coding+"\"?>";	
	}

	public void Save(String FullPath)
	{
		File fout = new File(FullPath);
		try
		{
			OutputStream out = new FileOutputStream(fout);
			try {
				Save(out);
			} finally {
				out.close();
			}
		}
		catch (IOException e) { throw new RuntimeException(e); }
	}
	public void Save(OutputStream out)
	{
		StringBuilder TextToInsert = new StringBuilder();	
		
		if (XmlDeclartion != null)
			TextToInsert.append(XmlDeclartion);
		
		if (DocumentElement != null)
			PopulteStringBuilder(DocumentElement, TextToInsert);
		
		try {
			// The bytes use the platform default charset; the declared encoding is not applied.
			out.write(TextToInsert.toString().getBytes());
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	/**
	 * Writes the element, then its first child only, since the later siblings follow through
	 * NextElement. An element a with one child b gives "<a >\n<b ></b>\n</a>\n".
	 */
	public void PopulteStringBuilder(XmlElement Element, StringBuilder Builder)
	{
		Builder.append("<");
		Builder.append(Element.Name);
		Builder.append(" ");
		
		if (Element.values.size() >0)
		{	
			Enumeration<String> Keys = Element.values.keys();
			String Key ;
			
			while (Keys.hasMoreElements())
			{
				Key = Keys.nextElement();
				Builder.append(Key +"=\""+ com.torrazo.util.Xml.XmlParser.escape(Element.values.get(Key)) +"\" ");
			}
		}
		
		Builder.append(">");
		
		if (Element.ChildNodes != null)
		{
			Builder.append('\n');
			// Assumes a non-null child list is never empty, which holds for lists built by the
			// handler below.
			PopulteStringBuilder(Element.ChildNodes.get(0), Builder);
		}
		
		Builder.append("</");
		Builder.append(Element.Name);
		Builder.append(">\n");
		
		if (Element.NextElement  != null)
			PopulteStringBuilder(Element.NextElement, Builder);
	}
	
	public void Load(String FileFullPath)
	{
		FileInputStream in = null;
		try {
			File fin = new File(FileFullPath);
			// A missing file leaves the current contents unchanged.
			if (!fin.exists()) return;
			in = new FileInputStream(fin);
			InputSource source = new InputSource(in);
			Load(source);
		} catch (IOException e) {
			// A file that exists but can't be opened is reported to the caller.
			throw new RuntimeException(e);
		}
		finally
		{
			if (in != null)
			{
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public void Load(InputSource in)
	{
		try {
			  // Create a SAX Parser
			  SAXParserFactory spf = SAXParserFactory.newInstance();
			  // Elements and attributes are named by their local names, which need namespace support.
			  spf.setNamespaceAware(true);
			  // Turns off external entities where the parser supports it. An unsupported feature
			  // is ignored and parsing still goes ahead.
			  try {
				  // Do not resolve external entities
				  spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				  spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			  } catch (Exception e) {
				  // the parser does not support these features
			  }
			  SAXParser sp = spf.newSAXParser();

			  // Get the XML File Reader
			  XMLReader xr = sp.getXMLReader();

			  // Set the document handler
			  XMLDocumentHandler handler = new XMLDocumentHandler();
			  xr.setContentHandler(handler);

			  // Parse the xml file into a new tree, not under the one a previous Load left
			  cursor = null;
			  xr.parse(in);
			  
			} catch (Exception e) {
				// Malformed input or a read error is reported to the caller; the tree may be partial.
				throw new RuntimeException(e);
			}
	}
	
	
	private class XMLDocumentHandler extends DefaultHandler
	{
		Boolean currentElement = false;

		String ElemntName = null;
	
		@Override
		public void characters(char[] ch, int start, int length) throws SAXException 
		{	
			super.characters(ch, start, length);	
		}	
		@Override
		public void endElement(String uri, String localName, String qName)throws SAXException 
		{	
			super.endElement(uri, localName, qName);
			
			// Moves the cursor back to the parent. The root has no parent, so the cursor ends on
			// the root, where Save starts.
			if (cursor.ParentNode != null)
				cursor = cursor.ParentNode;
		}
		@Override
		public void startElement(String uri, String localName, String qName,Attributes attributes) throws SAXException 
		{
			super.startElement(uri, localName, qName, attributes);
					XmlElement element = new XmlElement(localName);
					int Index = 0;

					if (attributes.getLength() > 0)
					{
						for(Index = 0; Index < attributes.getLength(); Index ++)
							element.values.put(attributes.getLocalName(Index),attributes.getValue(Index));	
					}
					
					
					// The first element becomes the root and DocumentElement. Later elements
					// attach under the current cursor.
					if (   cursor == null)
					{
						cursor = element; 
						DocumentElement = cursor; 
					}
					else
					{
						element.ParentNode = cursor;
						if (cursor.ChildNodes == null)
						{
							cursor.ChildNodes = new ArrayList<XmlElement>();
							cursor.ChildNodes.add(element);
						}
						else 
						{
									// Links the new child to the previous last child so the
									// NextElement chain used when saving stays complete.
									XmlElement LastChild = cursor.ChildNodes.get(cursor.ChildNodes.size() -1);
									cursor.ChildNodes.add(element);
									LastChild.NextElement = element;
									element.PrevElement = LastChild;
								}
							// Descends into the new element, so the elements that follow become
							// its children until its end tag.
							cursor = element;
						}
					}
				}
}

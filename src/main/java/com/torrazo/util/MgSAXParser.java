package com.torrazo.util;

import android.content.Context;
import android.util.Xml;

import com.torrazo.richclient.util.MgSAXHandler;
import com.quavatia.myact.GlobalClass;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * A parse failure, or an exception of the handler, reaches the caller as a RuntimeException after
 * the elements before it were handed to the handler.
 */
public class MgSAXParser {
	private MgSAXHandler handler;

	public MgSAXParser(MgSAXHandler handler) {
		this.handler = handler;
	}

	public void parse(byte[] xmlContent) {
		parse(xmlContent, false);
	}

	public void parse(byte[] xmlContent, boolean decodeAttributeValues) {
		try {
			ExampleHandler saxHandler = new ExampleHandler(handler);
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();

			// Do not resolve external entities, where the reader supports turning them off.
			try {
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException featureNotSupported) {
				// the reader does not support these features
			}

			// The file is opened in MODE_APPEND, so it must be deleted first. Otherwise the parser
			// would read the previous content followed by the new one.
			GlobalClass.GetApp().deleteFile("tmpFile");
			FileOutputStream out = GlobalClass.GetApp().openFileOutput("tmpFile", Context.MODE_APPEND);
			out.write(xmlContent);
			out.close();
			FileInputStream in = GlobalClass.GetApp().openFileInput("tmpFile");
			InputSource source = new InputSource(in);

			xr.setContentHandler(saxHandler);
			xr.parse(source);
			in.close();

		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	public void parse(String xmlContent) throws UnsupportedEncodingException {
		// The text is encoded as UTF-8 bytes before parsing.
		parse(xmlContent.getBytes("UTF-8"));
	}

	public static void parse(String xmlContent, MgSAXHandler handler) throws UnsupportedEncodingException {
		new MgSAXParser(handler).parse(xmlContent);

	}
}

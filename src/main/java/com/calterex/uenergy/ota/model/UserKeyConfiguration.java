/*
 * Reads two numeric settings from an XML configuration, either from a file path or from an open
 * stream. Each load call builds a new SAX parser, sets an entity resolver that gives empty content
 * for every external entity, and hands parsing to the inner handler. That handler writes straight
 * into this object's two fields whenever it meets an item element keyed userkey0 or userkey1. The
 * getters then expose whatever the last successful or partial parse left behind.
 */
package com.calterex.uenergy.ota.model;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class UserKeyConfiguration {

	/**
	 * Named values for the number read from userkey0. The parser stores the parsed number as is,
	 * so the field can hold a value outside 0 to 4.
	 */
	public static final int UpgradeMethodUnknown = 0;
	public static final int UpgradeMethod1 = 1;
	public static final int UpgradeMethod2 = 2;
	public static final int UpgradeMethod3 = 3;
	public static final int UpgradeMethod4 = 4;
	
	/**
	 * Named values for the number read from userkey1, stored without any range check in the same
	 * way.
	 */
	public static final int ConfirmationMethodUnknown = 0;
	public static final int ConfirmationMethod1 = 1;
	public static final int ConfirmationMethod2 = 2;
	public static final int ConfirmationMethod3 = 3;
	public static final int ConfirmationMethod4 = 4;
	
	
	/**
	 * A field changes only when a parse meets its matching key. A file without that key leaves the
	 * default or the value from an earlier load in place.
	 */
	private int mUpgradeBehaviour = UpgradeMethodUnknown;
	private int mConfirmationMethod = ConfirmationMethodUnknown;
	
	
	public int getUpgradeBehaviour() {
		return mUpgradeBehaviour;
	}

	public void setUpgradeBehaviour(int mUpgradeBehaviour) {
		this.mUpgradeBehaviour = mUpgradeBehaviour;
	}

	public int getConfirmationMethod() {
		return mConfirmationMethod;
	}

	public void setConfirmationMethod(int mConfirmationMethod) {
		this.mConfirmationMethod = mConfirmationMethod;
	}
	
	/**
	 * Returns false, without parsing, when the path does not exist. On a configuration, SAX or I/O
	 * error it logs and still returns false. It becomes true only after parse returns normally.
	 * Fields set before a mid-document error keep their new values.
	 */
	public boolean load(String filepath)
	{
		boolean fileLoaded = false;
		
		try {
			File file = new File(filepath);
			
			if(file.exists())
			{
				SAXParserFactory saxPF = SAXParserFactory.newInstance();
				SAXParser saxP = saxPF.newSAXParser();
				XMLReader xmlR = saxP.getXMLReader();
				// Each external entity is answered with an empty reader, so the parser never opens
				// a DTD or other referenced resource.
				xmlR.setEntityResolver(new NoExternalEntityResolver());
				ConfigXMLHandler xmlHandler = new ConfigXMLHandler();
				xmlR.setContentHandler(xmlHandler);
				InputStream inStr = new FileInputStream(file);
				try {
					xmlR.parse(new InputSource(inStr));	//parse XML param file
					fileLoaded = true;
				} finally {
					// The finally block closes the stream on both success and parse failure,
					// because this method opened it.
					inStr.close();
				}
			}
			else
			{
				fileLoaded = false;
			}
		} catch (ParserConfigurationException pce) {
			Log.e("UserConfiguration", "sax parse error", pce);
		} catch (SAXException se) {
			Log.e("UserConfiguration", "sax error", se);
		} catch (IOException f) {
			Log.e("UserConfiguration", "sax error", f);
		}
		return fileLoaded;
	}
	
	/**
	 * The caller keeps ownership of the stream, and it is not closed here. A null stream returns
	 * false before any parser is built. Every caught exception turns the result to false.
	 */
	public boolean load(InputStream fileStream) {
		if(null == fileStream)
			return false;
		boolean fileLoaded = true;
		
		try {
			SAXParserFactory saxPF = SAXParserFactory.newInstance();
			SAXParser saxP = saxPF.newSAXParser();
			XMLReader xmlR = saxP.getXMLReader();
			xmlR.setEntityResolver(new NoExternalEntityResolver());
			ConfigXMLHandler xmlHandler = new ConfigXMLHandler();
			xmlR.setContentHandler(xmlHandler);
			xmlR.parse(new InputSource(fileStream));		//parse XML param file
		} catch (ParserConfigurationException pce) {
			Log.e("UserConfiguration", "sax parse error", pce);
			fileLoaded = false;
		} catch (SAXException se) {
			Log.e("UserConfiguration", "sax error", se);
			fileLoaded = false;
		} catch (IOException f) {
			f.printStackTrace();
			fileLoaded = false;
		}	
		return fileLoaded;
	}
	
	/** Resolves every external entity to empty content so none is ever fetched. */
	private static class NoExternalEntityResolver implements EntityResolver {
		@Override
		public InputSource resolveEntity(String publicId, String systemId) {
			return new InputSource(new StringReader(""));
		}
	}
	
	/**
	 * The handler is an inner class, so its writes land directly on the enclosing configuration's
	 * fields. For each item element, the first attribute value is the key, matched ignoring case,
	 * and the second is the value.
	 */
	public class ConfigXMLHandler extends DefaultHandler {
		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			if (localName.equals("item"))
			{
				// A missing first attribute skips the element. A missing or non-hex second
				// attribute makes parseInt throw, and the catch leaves the field unchanged.
				if (attributes.getValue(0) != null)
				{
					String paramName = attributes.getValue(0);
				
					if (paramName.equalsIgnoreCase("userkey0") )
					{
						try {
							// The value is read as base 16, so "A" gives 10 and "10" gives 16.
							mUpgradeBehaviour = Integer.parseInt(attributes.getValue(1),16);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}				
				}
				
				if (attributes.getValue(0) != null)
				{
					String paramName = attributes.getValue(0);
				
					if (paramName.equalsIgnoreCase("userkey1") )
					{
						try {
							mConfirmationMethod = Integer.parseInt(attributes.getValue(1),16);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}				
				}
				
			}
		}
		
		
		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			super.endElement(uri, localName, name);
		}
        
	}

}

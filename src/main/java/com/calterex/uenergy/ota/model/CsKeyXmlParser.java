package com.calterex.uenergy.ota.model;

import android.os.Environment;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the CS key database: for each build id of the device's CS block, where each CS key sits.
 * <pre>
 * &lt;cskey_db&gt;
 *   &lt;build id="0"&gt;
 *     &lt;cskey name="bluetooth_address" id="1" offset="0" length="8" /&gt;
 *   &lt;/build&gt;
 * &lt;/cskey_db&gt;
 * </pre>
 * Numbers are decimal, or hex with a 0x prefix. External entities are not read.
 */
public class CsKeyXmlParser {

	/** A CS key database on storage; when present it is used instead of the bundled one. */
	public static final String CSKEY_XML_FILE = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/otau/cskey_db.xml";

	private static final String TAG_BUILD = "build";
	private static final String TAG_CSKEY = "cskey";

	/**
	 * Returns the keys of the build whose id is csVersion, in file order; an empty list when the
	 * file has no such build. A key without a name or with a bad number is an XmlPullParserException.
	 * The stream is not closed.
	 */
	public List<CskeyItem> parse(InputStream in, int csVersion) throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		parser.setInput(in, null);

		ArrayList<CskeyItem> list = new ArrayList<CskeyItem>();
		boolean inWantedBuild = false;
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			if (event == XmlPullParser.START_TAG) {
				String tag = parser.getName();
				if (TAG_BUILD.equals(tag)) {
					inWantedBuild = parseNumber(parser, parser.getAttributeValue(null, "id")) == csVersion;
				} else if (TAG_CSKEY.equals(tag) && inWantedBuild) {
					String name = parser.getAttributeValue(null, "name");
					if (name == null) {
						throw new XmlPullParserException("cskey without a name", parser, null);
					}
					int id = parseNumber(parser, parser.getAttributeValue(null, "id"));
					int offset = parseNumber(parser, parser.getAttributeValue(null, "offset"));
					int length = parseNumber(parser, parser.getAttributeValue(null, "length"));
					if (offset < 0 || length <= 0) {
						throw new XmlPullParserException("cskey " + name + " has a bad offset or length", parser, null);
					}
					list.add(new CskeyItem(name, id, offset, length));
				}
			} else if (event == XmlPullParser.END_TAG && TAG_BUILD.equals(parser.getName())) {
				inWantedBuild = false;
			}
			event = parser.next();
		}
		return list;
	}

	private static int parseNumber(XmlPullParser parser, String text) throws XmlPullParserException {
		if (text == null) {
			throw new XmlPullParserException("missing number", parser, null);
		}
		try {
			String t = text.trim();
			if (t.startsWith("0x") || t.startsWith("0X")) {
				return Integer.parseInt(t.substring(2), 16);
			}
			return Integer.parseInt(t);
		} catch (NumberFormatException e) {
			throw new XmlPullParserException("bad number " + text, parser, e);
		}
	}
}

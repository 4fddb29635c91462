/*
 * Turns the plugin config XML into Plugin objects in document order. For each plugin it reads the
 * class, cardType and type attributes, and it collects the nested param elements as a
 * name-to-value map.
 */
package com.lanveria.godsdk.core;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 解析 GodSDKPlugins.xml：
 * <pre>
 * &lt;plugins&gt;
 *     &lt;plugin class="com.example.AlipayPlugin" cardType="1,3" type="3"&gt;
 *         &lt;param name="appId" value="123"/&gt;
 *     &lt;/plugin&gt;
 * &lt;/plugins&gt;
 * </pre>
 */
public class GodSDKConfigParser {

	/**
	 * The stream is closed on every path, even when parsing throws; parse errors go on to the
	 * caller.
	 */
	public static List<Plugin> parse(InputStream in, String charset) throws Exception {
		List<Plugin> plugins = new ArrayList<Plugin>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, charset);
			String className = null, cardType = null, type = null;
			Map<String, String> params = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				// Tags are matched by name alone, so a plugin element at any depth starts a new
				// entry; a missing attribute comes through as null.
				if (event == XmlPullParser.START_TAG && "plugin".equals(parser.getName())) {
					className = parser.getAttributeValue(null, "class");
					cardType = parser.getAttributeValue(null, "cardType");
					type = parser.getAttributeValue(null, "type");
					params = new HashMap<String, String>();
				} else if (event == XmlPullParser.START_TAG && "param".equals(parser.getName()) && params != null) {
					params.put(parser.getAttributeValue(null, "name"), parser.getAttributeValue(null, "value"));
				} else if (event == XmlPullParser.END_TAG && "plugin".equals(parser.getName())) {
					// The Plugin is built at the closing tag, so it holds every param inside the
					// element.
					plugins.add(new Plugin(className, cardType, type, params));
					// Reset so that param elements after this plugin are not added to its map.
					params = null;
				}
			}
		} finally {
			in.close();
		}
		return plugins;
	}
}

/*
 * Flattens XML records into maps with the platform DOM parser. Each element carrying the requested
 * tag becomes one map, and the maps are returned in document order.
 */
package com.fenrenex.quran_stories.utils;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XMLUtils {

	/**
	 * For each element named tag, maps the names of its child elements to their texts.
	 */
	public static List<Map<String, String>> extractTagsFromXML(String xml, String tag) throws Exception {
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		NodeList elements = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml))).getElementsByTagName(tag);
		// getElementsByTagName finds matching elements at any depth, in document order. With no
		// match, the result is an empty list.
		for (int i = 0; i < elements.getLength(); i++) {
			Map<String, String> values = new HashMap<String, String>();
			NodeList children = elements.item(i).getChildNodes();
			for (int j = 0; j < children.getLength(); j++) {
				Node child = children.item(j);
				// Only direct child elements count; text and comment nodes between them are
				// skipped. For example, <item><id> 3 </id><name>x</name></item> with tag "item"
				// gives {id=3, name=x}. When a child name repeats, the later text replaces the
				// earlier one.
				if (child.getNodeType() == Node.ELEMENT_NODE)
					values.put(child.getNodeName(), child.getTextContent().trim());
			}
			result.add(values);
		}
		return result;
	}
}

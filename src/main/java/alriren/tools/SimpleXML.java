/*
 * Reads a stream into this element tree and writes a tree back out as a string. While reading, a
 * stack holds the open elements: the first start tag becomes the root, each later one becomes a
 * child of the element on top, and each end tag pops it. Writing walks the tree recursively, so
 * elements come out in the order they were read or created. Attributes sit in a LinkedHashMap and
 * so keep their order.
 */
package alriren.tools;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.InputStream;
import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * One XML element with its attributes, text and child elements. The framework's pull parser reads
 * a document into a tree of these, and its serializer writes one back.
 */
public class SimpleXML {


	String name;
	/**
	 * Starts empty so loading can append to it and writing can skip it.
	 */
	String text = "";
	LinkedHashMap<String, String> attrs = new LinkedHashMap<String, String>();
	Vector<SimpleXML> children = new Vector<SimpleXML>();


	public SimpleXML(String name) {
		this.name = name;
	}


	public SimpleXML createChild(String name) {
		SimpleXML child = new SimpleXML(name);
		children.add(child);
		return child;
	}


	/**
	 * Searches direct children only, in document order; a new empty vector comes back when none
	 * match.
	 */
	public Vector<SimpleXML> getChildren(String name) {
		Vector<SimpleXML> ret = new Vector<SimpleXML>();
		for (SimpleXML child : children)
			if (child.name.equals(name))
				ret.add(child);
		return ret;
	}


	public void setAttr(String name, String value) {
		attrs.put(name, value);
	}


	/**
	 * A missing attribute reads as "", never null, so a caller can call equals on the result
	 * directly.
	 */
	public String getAttr(String name) {
		String value = attrs.get(name);
		return value == null ? "" : value;
	}


	public void setText(String text) {
		this.text = text;
	}


	public static SimpleXML loadXml(InputStream is) throws Exception {
		try {
			XmlPullParser parser = Xml.newPullParser();
			// A null encoding lets the parser take it from the document itself.
			parser.setInput(is, null);
			Vector<SimpleXML> stack = new Vector<SimpleXML>();
			SimpleXML root = null;
			for (int ev = parser.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = parser.next()) {
				if (ev == XmlPullParser.START_TAG) {
					SimpleXML node = stack.isEmpty() ? (root = new SimpleXML(parser.getName())) : stack.lastElement().createChild(parser.getName());
					for (int f = 0; f < parser.getAttributeCount(); f++)
						node.setAttr(parser.getAttributeName(f), parser.getAttributeValue(f));
					stack.add(node);
				} else if (ev == XmlPullParser.END_TAG) {
					stack.remove(stack.size() - 1);
				} else if ((ev == XmlPullParser.TEXT) && (!stack.isEmpty())) {
					// All text inside an element goes into its text, including text between its
					// children, so in <a>x<b/>y</a> a gets "xy". Text outside the root is ignored.
					stack.lastElement().text += parser.getText();
				}
			}
			return root;
		} finally {
			// Closes the stream even when parsing throws; the exception still reaches the caller.
			is.close();
		}
	}


	public static String saveXml(SimpleXML xml) throws Exception {
		StringWriter sw = new StringWriter();
		XmlSerializer ser = Xml.newSerializer();
		ser.setOutput(sw);
		ser.startDocument("UTF-8", null);
		xml.write(ser);
		ser.endDocument();
		return sw.toString();
	}


	/**
	 * Writes attributes, then any text, then the children, so text that sat between children comes
	 * out before all of them.
	 */
	void write(XmlSerializer ser) throws Exception {
		ser.startTag(null, name);
		for (Map.Entry<String, String> attr : attrs.entrySet())
			ser.attribute(null, attr.getKey(), attr.getValue());
		if (text.length() > 0)
			ser.text(text);
		for (SimpleXML child : children)
			child.write(ser);
		ser.endTag(null, name);
	}


}

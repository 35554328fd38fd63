// Part of the backend stand-in (see BackendServer): XML elements of the XMPP stream.
package org.galvomex.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/** Part of the backend stand-in: one XML element (a stanza or a child), read and written. */
final class El {
	final String name, ns;
	final Map<String, String> at = new LinkedHashMap<String, String>();
	final List<El> kids = new ArrayList<El>();
	String text = "";

	El(String name) {
		this(name, "jabber:client");
	}

	El(String name, String ns) {
		this.name = name;
		this.ns = ns == null ? "" : ns;
	}

	/** Reads the element the parser stands on, up to and including its end tag. */
	static El read(XmlPullParser p) throws Exception {
		El e = new El(p.getName(), p.getNamespace());
		for (int i = 0; i < p.getAttributeCount(); i++)
			if (p.getAttributeNamespace(i) == null || p.getAttributeNamespace(i).isEmpty())
				e.at.put(p.getAttributeName(i), p.getAttributeValue(i));
		StringBuilder t = new StringBuilder();
		for (int ev = p.next(); ev != XmlPullParser.END_TAG; ev = p.next()) {
			if (ev == XmlPullParser.START_TAG)
				e.kids.add(read(p));
			else if (ev == XmlPullParser.TEXT)
				t.append(p.getText());
			else if (ev == XmlPullParser.END_DOCUMENT)
				throw new java.io.EOFException();
		}
		e.text = t.toString();
		return e;
	}

	El a(String key, String value) {
		if (value != null)
			at.put(key, value);
		return this;
	}

	El add(El child) {
		kids.add(child);
		return this;
	}

	El t(String text) {
		this.text = text == null ? "" : text;
		return this;
	}

	String attr(String key) {
		return at.get(key);
	}

	El child(String name) {
		for (El k : kids)
			if (k.name.equals(name))
				return k;
		return null;
	}

	El child(String name, String ns) {
		for (El k : kids)
			if (k.name.equals(name) && k.ns.equals(ns))
				return k;
		return null;
	}

	/** The text of the first child so named, or "". */
	String text(String child) {
		El k = child(child);
		return k == null ? "" : k.text.trim();
	}

	El copy() {
		El c = new El(name, ns).t(text);
		c.at.putAll(at);
		for (El k : kids)
			c.kids.add(k.copy());
		return c;
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		write(b, "jabber:client");
		return b.toString();
	}

	private void write(StringBuilder b, String parentNs) {
		b.append('<').append(name);
		if (!ns.equals(parentNs))
			b.append(" xmlns=\"").append(esc(ns)).append('"');
		for (Map.Entry<String, String> e : at.entrySet())
			b.append(' ').append(e.getKey()).append("=\"").append(esc(e.getValue())).append('"');
		if (kids.isEmpty() && text.isEmpty()) {
			b.append("/>");
			return;
		}
		b.append('>').append(esc(text));
		for (El k : kids)
			k.write(b, ns);
		b.append("</").append(name).append('>');
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}

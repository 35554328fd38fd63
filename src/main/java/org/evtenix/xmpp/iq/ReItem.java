/*
 * Models one item element as an attribute map plus child sub-items, and writes it back out as XML.
 * ReParseXmlProvider fills the map from parsed attributes and attaches each item's sub-item list.
 * toXML writes the attributes in the map's iteration order with escaped values, then appends each
 * sub-item's own XML.
 */
package org.evtenix.xmpp.iq;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReItem
{
	private List<ReSubItem> listSubItem = null;
	private Map<String, Object> map = null;

	public ReItem()
	{
		listSubItem = new ArrayList<ReSubItem>();
		if (map == null) throw new NullPointerException("Map can't be NULL,you must set the map!!!!");
	}

	public ReItem(Map<String, Object> map)
	{
		this.map = map;
		listSubItem = new ArrayList<ReSubItem>();
	}

	public void addSubItem(List<ReSubItem> listSubItem)
	{
		// This replaces the list rather than appending to it, and keeps the given list itself. The
		// parser hands over its list and then starts a new one for the next item.
		this.listSubItem = listSubItem;
	}

	public void addSubItem(ReSubItem subItem)
	{
		this.listSubItem.add(subItem);
	}

	public List<ReSubItem> getSubItem()
	{
		return listSubItem;
	}

	public void setMap(Map<String, Object> map)
	{
		this.map = map;
	}

	public Map<String, Object> getMap()
	{
		return map;
	}

	public String toXML()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("<item ");
		if (map.size() != 0)
		{
			for (Map.Entry<String, Object> entry : map.entrySet())
			{

				String key = (String) entry.getKey().toString();
				builder.append(key).append("=\"").append(entry.getValue()==null?"":escapeAttribute(entry.getValue().toString())).append("\" ");

			}
		}

		// Drops the trailing space after the last attribute, or after "item" when the map is
		// empty. So {id=1} gives <item id="1"> and an empty map gives <item>.
		builder.deleteCharAt(builder.length() - 1);
		builder.append(">");

		if (listSubItem.size() != 0)
		{
			for (int i = 0; i < listSubItem.size(); i++)
			{
				builder.append(listSubItem.get(i).toXML());
			}
		}
		builder.append("</item>");

		return builder.toString();
	}

	/**
	 * Replaces the five XML special characters with entities, so a"b&c becomes a&quot;b&amp;c;
	 * null values never reach this method, because toXML writes them as empty.
	 */
	private static String escapeAttribute(String value)
	{
		StringBuilder out = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			switch (c)
			{
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&apos;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}

	@Override
	public String toString()
	{

		return toXML();
	}
}

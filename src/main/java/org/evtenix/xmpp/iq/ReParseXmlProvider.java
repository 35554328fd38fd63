/*
 * Turns an IQ payload made of result, item and subitem elements into a ReIQ tree. parseXmlTest
 * reads pull-parser events from the current position and copies each element's attributes into a
 * map. Sub-items collect until their item closes, and items collect until result closes. The
 * method returns as soon as the result end tag is read.
 */
package org.evtenix.xmpp.iq;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ReParseXmlProvider implements IQProvider
{
	public ReParseXmlProvider()
	{
	}

	public IQ parseIQ(XmlPullParser parser) throws Exception
	{
		ReIQ iq = parseXmlTest(parser);
		return iq;
	}

	public static ReIQ parseXmlTest(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		boolean done = false;
		List<ReItem> items = new ArrayList<ReItem>();
		List<ReSubItem> subiItems = new ArrayList<ReSubItem>();
		ReIQ iq = null;
		ReItem item = null;
		ReSubItem subItem = null;

		while (!done)
		{
			int eventType = parser.getEventType();
			if (eventType == XmlPullParser.START_TAG)
			{
				if ("result".equals(parser.getName()))
				{
					Map<String, Object> reslut = new HashMap<String, Object>();
					for (int i = 0; i < parser.getAttributeCount(); i++)
					{
						reslut.put(parser.getAttributeName(i), parser.getAttributeValue(i));
					}
					iq = new ReIQ(reslut, ReIQ.RESULT, ReIQ.ReIQType.request);
				}
				// Only the latest item start is held, so an item end always passes the pending
				// sub-items to the item opened most recently.
				if ("item".equals(parser.getName()))
				{
					Map<String, Object> map = new HashMap<String, Object>();
					for (int i = 0; i < parser.getAttributeCount(); i++)
					{
						map.put(parser.getAttributeName(i), parser.getAttributeValue(i));
					}
					item = new ReItem(map);
				}
				if ("subitem".equals(parser.getName()))
				{
					Map<String, Object> map = new HashMap<String, Object>();
					for (int i = 0; i < parser.getAttributeCount(); i++)
					{
						map.put(parser.getAttributeName(i), parser.getAttributeValue(i));
					}
					subItem = new ReSubItem(map);
				}
			} else if (eventType == XmlPullParser.END_TAG)
			{
				if ("result".equals(parser.getName()))
				{
					if (items.size() != 0)
					{
						iq.addItem(items);
					}
					done = true;
					return iq;
				}
				if ("item".equals(parser.getName()))
				{
					if (subiItems.size() != 0)
					{
						item.addSubItem(subiItems);
					}
					items.add(item);
					// A new list is needed because the item keeps the one it was just given;
					// reusing it would share sub-items between items.
					subiItems = new ArrayList<ReSubItem>();
				}
				if ("subitem".equals(parser.getName()) && subItem!=null)
				{
					subiItems.add(subItem);
				}
			}
			// The parser advances at the end of the loop, so each pass looks at the event that is
			// already current, including the tag the parser was on when called.
			parser.next();
		}
		return iq;
	}


}

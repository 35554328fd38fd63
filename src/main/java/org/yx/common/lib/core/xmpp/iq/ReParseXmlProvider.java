/*
 * Pull-parses a <result> element with nested <item> and <subitem> elements into a ReIQ tree for
 * Smack's IQ provider hook. Start tags create objects from their attributes. End tags attach
 * finished children to their parent: a subitem joins the pending sublist, and an item takes that
 * sublist and joins the item list. The result end tag then hands the item list to the ReIQ and
 * returns it.
 */
package org.yx.common.lib.core.xmpp.iq;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * @Description: 解析XML返回的数据，并为IQ添加IQProvider
 * 
 */
public class ReParseXmlProvider implements IQProvider{
	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		//对IQ进行解析，解析成自己想要的结构
		IQ iq = parseXmlTest(parser) ; 
		return iq ;
	}
	
	public static ReIQ parseXmlTest(XmlPullParser parser) throws XmlPullParserException, IOException{
		boolean done = false ;
		
		List<ReItem> listItem = new ArrayList<ReItem>() ;
		List<ReSubItem> listSubItem = new ArrayList<ReSubItem>() ;
		ReIQ iq = null ;
		ReItem item = null ;
		ReSubItem subItem = null ;
		
		// Reads the current event before advancing, so the tag the parser is positioned on when
		// called is processed too.
		while(!done){
			int eventType = parser.getEventType() ;
			if(eventType == XmlPullParser.START_TAG){
				if("result".equals(parser.getName())){
					//result
					Map<String ,Object> map = new HashMap<String , Object>() ;
					for(int i = 0 ; i< parser.getAttributeCount() ; i++){
						map.put(parser.getAttributeName(i), parser.getAttributeValue(i)) ;
					}
					iq = new ReIQ(map , "result" , ReIQ.ReIQType.request ) ;
				}
				if("item".equals(parser.getName())){
					//Item	
					Map<String, Object> map = new  HashMap<String , Object>() ;
					for(int i = 0 ; i < parser.getAttributeCount() ; i++){
						map.put(parser.getAttributeName(i), parser.getAttributeValue(i)) ;
					}
					item = new ReItem(map) ;
				}
				if("subitem".equals(parser.getName())){
					Map<String , Object> map = new HashMap<String , Object>() ;
					for(int i = 0 ; i < parser.getAttributeCount() ; i++){
						map.put(parser.getAttributeName(i), parser.getAttributeValue(i)) ;
					}
					subItem = new ReSubItem(map) ;
				}
			}else if(eventType == XmlPullParser.END_TAG){
				if("result".equals(parser.getName())){
					//result节点结束
					if(listItem.size() != 0){
						iq.addItem(listItem) ;
					}
					// Returns before next() is called, so the parser is left positioned on the
					// closing result tag.
					return iq;
				}
				if("item".equals(parser.getName())){
					if(listSubItem.size() != 0){
						item.addSubItem(listSubItem) ;
					}
					listItem.add(item) ;
					// A fresh list for each item keeps the next item's subitems out of the list
					// just given to this item.
					listSubItem = new ArrayList<ReSubItem>() ;
				}
				if("subitem".equals(parser.getName())){
					//添加子Item到临时的listSub中
					if(subItem != null){
						listSubItem.add(subItem) ;
					}
				}
			}
			
			parser.next() ;
		}
		return iq ;
	}
}

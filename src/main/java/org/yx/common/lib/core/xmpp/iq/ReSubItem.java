/*
 * Serialises one map as an empty subitem element whose attributes are the map's entries, for the
 * parent item to embed in its own XML.
 */
package org.yx.common.lib.core.xmpp.iq;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 
 * 
 * @Description:封装<subitem>信息的类，写在所属<item>里面
 *
 */
public class ReSubItem {

	private Map<String , Object> map ;
	
	public ReSubItem(Map<String , Object> map){
		this.map = map ;
	}
	
	public Map<String , Object> getMap(){
		return this.map ;
	}
	
	/**
	 * 
	 * @return XML格式，<subitem value0="xxxxxxx" value1="XX" ......></subitem>
	 */
	public String toXML(){
		// Written like ReItem.toXML: values are not escaped, null becomes "".
		StringBuilder sb = new StringBuilder() ;
		sb.append("<subitem") ;
		// For the map {id=7, name=x} this yields <subitem id="7" name="x"></subitem>, with
		// attributes in the map's iteration order.
		Iterator<Entry<String, Object>> itr = map.entrySet().iterator() ;
		while(itr.hasNext()){
			Map.Entry<String, Object> entry = itr.next() ;
			sb.append(" ").append(entry.getKey()).append("=\"") ;
			sb.append(entry.getValue() != null ? entry.getValue().toString() : "") ;
			sb.append("\"") ;
		}
		// An empty map still yields <subitem></subitem>.
		sb.append("></subitem>") ;
		return sb.toString() ;
	}
}

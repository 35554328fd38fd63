/*
 * Holds one <item> element as an attribute map plus an ordered list of ReSubItem children, and
 * renders them as XML text. toXML writes each map entry as key="value", then appends each child's
 * own toXML output inside the element. toXML calls map.size(), so the map must be non-null before
 * rendering.
 */
package org.yx.common.lib.core.xmpp.iq;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 
 * 
 * @Description:封装<item>信息的类
 *
 */
public class ReItem {

	private List<ReSubItem> listSubItem ;
	
	private Map<String , Object> map ;
	
	public ReItem(){
		listSubItem = new ArrayList<ReSubItem>();
		//如果map为null，抛异常，告诉程序员Map不能为空
		if(map == null){
			//map不能为空，请初始化map
			throw new NullPointerException("Map can't be NULL,you must set the map!!!!") ;
		}
	}
	
	public ReItem(Map<String , Object> map ){
		this.map  = map ;
		listSubItem = new ArrayList<ReSubItem>();
	}
	
	/**
	 * Replaces the held list with the given one rather than appending to it, so later single adds
	 * go into that same list object.
	 */
	public void addSubItem(List<ReSubItem> subItems){
		this.listSubItem = subItems ;
	}
	
	/**
	 * 添加一个子Item实体类，内含属性与对应的属性属性值
	 * @param subItem
	 */
	public void addSubItem(ReSubItem subItem){
		listSubItem.add(subItem ) ;
	}
	
	/**
	 * 得到ReItem里面包括的所有SubItem
	 * @return
	 */
	public List<ReSubItem> getSubItem(){
		return this.listSubItem ;
	}
	
	public void setMap(Map<String , Object> map){
		this.map = map ;
	}
	
	public Map<String , Object> getMap(){
		return this.map ;
	}
	
	/**
	 * 
	 * @return XML格式
	 */
	public String toXML(){
		//转化成<item value0="xxxxxxx" value1="XX" ......></item>
		StringBuilder sb = new StringBuilder() ;
		sb.append("<item ") ;
		if(map.size() != 0){
			Iterator<Entry<String, Object>> itr = map.entrySet().iterator() ;
			while(itr.hasNext()){
				Map.Entry<String, Object> entry = itr.next() ;
				String key = entry.getKey() ;
				sb.append(key) ;
				sb.append("=\"") ;
				sb.append(entry.getValue() != null ? entry.getValue().toString() : "") ;
				sb.append("\" ") ;
			}
		}
		// Drops the last character, which is the trailing space after the final attribute or the
		// space after "<item" when the map is empty, so a map {a=1} gives <item a="1">.
		sb.deleteCharAt(sb.length() - 1) ;
		sb.append(">") ;
		if(listSubItem.size() != 0){
			for(int i = 0 ; i<listSubItem.size() ; i++){
				sb.append(listSubItem.get(i).toXML()) ;
			}
		}
		sb.append("</item>") ;
		return sb.toString() ;
	}
	
	@Override
	public String toString() {
		return this.toXML() ;
	}
}

/*
 * Builds the child XML of a Smack IQ packet as a single element named by element, in the namespace
 * "ys:iq:" followed by the ReIQType name. Each map entry becomes one attribute, and the XML of
 * every added ReItem follows inside the element in the order the items were added. The map,
 * element name and type are fixed by the constructor, while items can be appended until
 * getChildElementXML serialises them. Both the map and the item list are held by reference, so
 * changes made through getMap or getItems also appear in the output.
 */
package org.yx.common.lib.core.xmpp.iq;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 
 * 
 * @Description:自定义IQ：请求为<request action="..."><item/>...</request>，
 * 服务器的回复为<result action="..." resultCode="..."><item/>...</result>
 *
 */
public class ReIQ extends IQ {

	public static final String REQUEST = "request" ;
	
	public static final String RESULT = "result" ;
	
	/**
	 * 命名空间前缀，后面接ReIQType的名字，例如 ys:iq:commend
	 */
	public static final String NAMESPACE = "ys:iq:" ;
	
	/**
	 * 请求的业务类型，决定<request>的命名空间
	 */
	public enum ReIQType {
		account, commend, cooperation, friend, login, lottery, preferential, request, ysreg
	}
	
	private Map<String , Object> map ;
	
	private String element ;
	
	private ReIQType reIQType ;
	
	private List<ReItem> listItem = new ArrayList<ReItem>() ;
	
	/**
	 * @param map 元素的属性，请求时必须含有action
	 * @param element 元素名：REQUEST 或 RESULT
	 * @param reIQType 业务类型
	 */
	public ReIQ(Map<String , Object> map , String element , ReIQType reIQType){
		this.map = map ;
		this.element = element ;
		this.reIQType = reIQType ;
	}
	
	public ReIQ(Map<String , Object> map , String element){
		// When no type is given, the namespace is "ys:iq:request".
		this(map , element , ReIQType.request) ;
	}
	
	public Map<String , Object> getMap(){
		return this.map ;
	}
	
	/**
	 * 没有<item>时为空列表，不为null
	 */
	public List<ReItem> getItems(){
		return this.listItem ;
	}
	
	public void addItem(ReItem item){
		listItem.add(item) ;
	}
	
	public void addItem(List<ReItem> items){
		listItem.addAll(items) ;
	}
	
	@Override
	public String getChildElementXML() {
		// <request xmlns="ys:iq:commend" action="commend_add" ...><item .../></request>
		StringBuilder sb = new StringBuilder() ;
		sb.append("<").append(element).append(" xmlns=\"").append(NAMESPACE).append(reIQType.name()).append("\"") ;
		// Attributes come out in the map's iteration order, and keys are written exactly as they
		// are.
		for(Map.Entry<String, Object> entry : map.entrySet()){
			sb.append(" ").append(entry.getKey()).append("=\"") ;
			// Values pass through Smack's escapeForXML, so a value a&b is written as a&amp;b. A
			// null value gives an empty attribute.
			sb.append(entry.getValue() != null ? StringUtils.escapeForXML(entry.getValue().toString()) : "") ;
			sb.append("\"") ;
		}
		sb.append(">") ;
		for(int i = 0 ; i < listItem.size() ; i++){
			sb.append(listItem.get(i).toXML()) ;
		}
		sb.append("</").append(element).append(">") ;
		return sb.toString() ;
	}
}

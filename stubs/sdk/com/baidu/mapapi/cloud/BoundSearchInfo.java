// Stand-in for the Baidu LBS cloud search SDK (com.baidu.mapapi.cloud): a search of one geotable
// inside a rectangle ("lng,lat;lng,lat").
package com.baidu.mapapi.cloud;

public class BoundSearchInfo {

	public String ak;
	public int geoTableId;
	public String tags;
	public String q;
	public String filter;
	public int pageIndex;
	public int pageSize;
	public String bound;
}

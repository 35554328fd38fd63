// Stand-in for the Baidu LBS cloud search SDK (com.baidu.mapapi.cloud): one page of records.
package com.baidu.mapapi.cloud;

import java.util.ArrayList;
import java.util.List;

public class CloudSearchResult {

	public List<CloudPoiInfo> poiList = new ArrayList<CloudPoiInfo>();
}

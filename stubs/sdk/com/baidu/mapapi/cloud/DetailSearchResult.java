// Stand-in for the Baidu LBS cloud search SDK (com.baidu.mapapi.cloud): the result of a detail
// search (the app makes none).
package com.baidu.mapapi.cloud;

public class DetailSearchResult {
}

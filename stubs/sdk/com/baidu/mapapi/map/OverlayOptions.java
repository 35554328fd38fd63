// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): what BaiduMap.addOverlay takes. The
// only kind the app adds is MarkerOptions.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

	abstract Marker toMarker();
}

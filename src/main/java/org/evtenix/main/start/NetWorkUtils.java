package org.evtenix.main.start;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

public class NetWorkUtils
{
	private Context mContext;
	public NetWorkUtils(Context context)
	{
		mContext=context;
	}
	public static boolean isNetworkAvailable(Context context)
	{
		boolean available = false;
		ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager != null)
		{
			NetworkInfo networkinfo = manager.getActiveNetworkInfo();
			if (networkinfo != null && networkinfo.isAvailable())
			{
				available = true;
			}
		}
		return available;
	}
	public boolean isWifiEnable()
	{
		WifiManager wifiManager=(WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
		boolean flag=wifiManager.isWifiEnabled();
		return flag;
	}
	public String getlocalip()
	{
		WifiManager wifiManager=(WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo=wifiManager.getConnectionInfo();
		int ipAddr=wifiInfo.getIpAddress();
		Log.d("my_tag", "int ip "+ipAddr);
		if(ipAddr==0) return null;
		return ((ipAddr & 0xff)+"."+(ipAddr>>8 & 0xff)+"."+(ipAddr>>16 & 0xff)+"."+(ipAddr>>24 & 0xff));
	}
}

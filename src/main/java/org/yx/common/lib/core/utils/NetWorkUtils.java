/*
 * Provides network helpers. A static check reports whether an active network is available.
 * Instance methods use the Context given to the constructor to read Wi-Fi state and the device's
 * Wi-Fi IPv4 address. Static helpers open the system wireless settings, directly or through a
 * confirm dialog. getIpAddress resolves a host name, and a system property can override which host
 * is resolved.
 */
package org.yx.common.lib.core.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class NetWorkUtils
{
	private Context mContext;
	public NetWorkUtils(Context context)
	{
		mContext=context;
	}
	/**
	 * Returns false when there is no ConnectivityManager, no active network, or the active network
	 * is not available.
	 */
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
		// Relies on the context passed to the constructor.
		WifiManager wifiManager=(WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
		boolean flag=wifiManager.isWifiEnabled();
		return flag;
	}
	public String getlocalip()
	{
		WifiManager wifiManager=(WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo=wifiManager.getConnectionInfo();
		// The int holds the address with the first octet in the lowest byte. For example,
		// 0x0101A8C0 becomes 192.168.1.1. Zero means no address, and null is returned.
		int ipAddr=wifiInfo.getIpAddress();
		Log.d("my_tag", "int ip "+ipAddr);
		if(ipAddr==0) return null;
		return ((ipAddr & 0xff)+"."+(ipAddr>>8 & 0xff)+"."+(ipAddr>>16 & 0xff)+"."+(ipAddr>>24 & 0xff));
	}
	/**
	 * 打开系统的网络设置
	 */
	public static void setNetWorkIntent(Context context)
	{
		Intent intent = null;
		// Above API 10 it uses the public wireless-settings action; older versions name the
		// settings component explicitly.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
			intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		} else {
			intent = new Intent();
			ComponentName component = new ComponentName(
					"com.android.settings",
					"com.android.settings.WirelessSettings");
			intent.setComponent(component);
			intent.setAction("android.intent.action.VIEW");
		}
		// Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK,
		// otherwise startActivity throws.
		if (!(context instanceof Activity)) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
	/**
	 * 网络不可用时提示是否去设置
	 */
	public static void showSetNetworkUI(final Context context)
	{
		// The dialog needs a context that can show a window, such as an Activity.
		new AlertDialog.Builder(context)
				.setTitle("网络设置提示")
				.setMessage("网络连接不可用,是否进行设置?")
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setNetWorkIntent(context);
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}
	/**
	 * 解析主机的 IP（在子线程调用）；设置了 galvomex.server.host 时解析它
	 */
	public static String getIpAddress(String host) throws UnknownHostException
	{
		// A non-empty galvomex.server.host property replaces the host argument.
		// InetAddress.getByName may do a blocking DNS lookup and throws UnknownHostException when
		// resolution fails.
		String server = System.getProperty("galvomex.server.host");
		InetAddress address = InetAddress.getByName(server != null && server.length() > 0 ? server : host);
		return address.getHostAddress();
	}
}

/*
 * Keeps NetworkValue in step with connectivity: each broadcast reads the active network and sets
 * enabled with state 1 for Wi-Fi or 0 for another connected type, or disabled with state -1 when
 * nothing is connected.
 */
package com.quaderia.kinth.checkin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quaderia.kinth.checkin.util.LogUtils;
import com.quaderia.kinth.checkin.util.NetworkValue;

public class NetWorkReceiver extends BroadcastReceiver {
	ConnectivityManager cm;
	@Override
	public void onReceive(Context context, Intent intent) {
		// Fetched on the first broadcast and reused by this receiver instance afterwards.
		if (cm == null)
		{
			cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null
				&& info.isConnected()) {
			NetworkValue.setNetWorkEnable(true);
			LogUtils.e(this.getClass().getName(), "MyWi网络连接上");
			if (info.getType() == ConnectivityManager.TYPE_WIFI)
			{
				NetworkValue.setNetworkState(1);
			}else
			{
				NetworkValue.setNetworkState(0);
			}
		} else {
			NetworkValue.setNetWorkEnable(false);
			NetworkValue.setNetworkState(-1);
			LogUtils.e(this.getClass().getName(), "网络断开");
		}


	}

}

package com.normetix.plugins.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PluginReceiverVpx extends BroadcastReceiver {

	/**
	 * Public no-argument constructor, which the platform needs to create a receiver declared in
	 * the manifest.
	 */
	public PluginReceiverVpx() {
		super();
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		
	}



}

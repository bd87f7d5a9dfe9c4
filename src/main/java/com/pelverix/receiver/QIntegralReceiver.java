/*
 * Declares a broadcast receiver whose onReceive does nothing, so every delivered intent is
 * ignored.
 */
package com.pelverix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class QIntegralReceiver extends BroadcastReceiver
{

	private static final String TAG="QIntegralReceiver";

	public QIntegralReceiver() {
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}

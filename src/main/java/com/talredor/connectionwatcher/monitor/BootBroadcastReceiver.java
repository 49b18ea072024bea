/*
 * Starts NetworkCheckerService for any broadcast delivered here, without checking the intent's
 * action.
 */
package com.talredor.connectionwatcher.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        Intent msgIntent = new Intent(context, NetworkCheckerService.class);
        context.startService(msgIntent);
    }
}

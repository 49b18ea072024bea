/*
 * Handles connectivity broadcasts in two steps. First it classifies the active default network as
 * Wi-Fi or mobile, connected or not, logs the result and calls the matching handler. Then it
 * appends a timestamp line and one "key: value" line for each extra in the broadcast to a text
 * file in the app's external cache directory. A separate helper stores a NetworkRecord through the
 * shared ORMLite database helper, which it acquires and releases within the same call.
 */
package com.talredor.connectionwatcher.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.talredor.connectionwatcher.db.DatabaseHelper;
import com.talredor.connectionwatcher.db.NetworkRecord;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@Deprecated
public class ConnectivityBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "NetworkConnectivityList";

    @Override
    public void onReceive(final Context context, Intent intent) {

        ConnectivityManager connMgr =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Get details on the currently active default data network
        final NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();

        // If there is a default data network
        if (activeNetwork != null) {
            // Only Wi-Fi and mobile networks reach a handler; any other network type, or no active
            // network at all, goes straight to the file logging below.
            final boolean isWiFi = activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
            final boolean isMobile = activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE;
            final boolean isConnected = activeNetwork.isConnected();

            if (isWiFi) {
                if (isConnected) {
                    Log.i("APP_TAG", "Wi-Fi - CONNECTED");
                    onWiFiConnected(context);
                } else {
                    Log.i("APP_TAG", "Wi-Fi - DISCONNECTED");
                    onWiFiDisconnected(context);
                }
            } else if (isMobile) {
                if (isConnected) {
                    Log.i("APP_TAG", "Mobile - CONNECTED");
                    onMobileConnected(context);
                } else {
                    Log.i("APP_TAG", "Mobile - DISCONNECTED");
                    onMobileDisconnected(context);
                }
            }
        }
        // The logging step runs on every broadcast, whatever the network check found; each line is
        // appended through its own writeToFile call.
        Bundle bundle = intent.getExtras();
        List<String> lines = new ArrayList<>();
        // MMM writes the month as an abbreviated name in the device's default locale.
        SimpleDateFormat dfDate  = new SimpleDateFormat("dd/MMM/yyyy HH:mm:ss");
        Calendar c = Calendar.getInstance();
        String data = dfDate.format(c.getTime());
        writeToFile(context, data);

        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            String line = key + ": " + value.toString();
            lines.add(line);
            writeToFile(context, line);
        }

    }

    private void onWiFiConnected(Context context) {
    }

    private void onWiFiDisconnected(Context context) {
    }

    private void onMobileConnected(Context context) {
    }

    private void onMobileDisconnected(Context context) {
    }

    /**
     * OpenHelperManager.getHelper raises the shared helper's use count, and releaseHelper in
     * finally lowers it again even when the insert fails; a SQLException is only printed.
     */
    private void writeConnectionRecord(Context context, NetworkRecord connectionRecord) {
        try {
            final DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            final Dao<NetworkRecord, Integer> dao = helper.getSimpleDataDao();
            dao.create(connectionRecord);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }

    private void writeToFile(Context context, String data) {
        try {
            // Opening in append mode (true) keeps earlier lines, and because each call opens and
            // closes the file, one call adds exactly one line.
            File myFile = new File(context.getExternalCacheDir(), "myfile.txt");
            FileOutputStream fOut = new FileOutputStream(myFile, true);
            try {
                OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
                myOutWriter.append(data);
                myOutWriter.append("\n");
                // Closing the writer flushes its buffered characters into fOut before fOut itself
                // is closed in the finally block.
                myOutWriter.close();
            } finally {
                // Runs even when a write fails, so the file is never left open.
                fOut.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}

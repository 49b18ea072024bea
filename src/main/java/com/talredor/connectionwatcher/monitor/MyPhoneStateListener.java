/*
 * Turns telephony service-state callbacks into stored NetworkRecords. Each callback maps the
 * platform state to a record Type and compares it with the latest stored record. A record is
 * written only when nothing is stored yet or the state differs from the latest one. The loss
 * states (power off, out of service, emergency only) also show a notification unless the user's
 * preference turns it off. Returning to service stores the operator name and removes shown
 * notifications. The context passed in is kept for database, preference and resource access.
 */
package com.talredor.connectionwatcher.monitor;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;

import com.talredor.connectionwatcher.R;
import com.talredor.connectionwatcher.db.DatabaseHelper;
import com.talredor.connectionwatcher.db.NetworkRecord;
import com.talredor.connectionwatcher.utils.NotificationUtils;

import java.util.Date;

public class MyPhoneStateListener extends PhoneStateListener {

    private Context context = null;


    public MyPhoneStateListener(Context context) {
        super();
        this.context = context;
    }

    @Override
    public void onServiceStateChanged(ServiceState serviceState) {
        super.onServiceStateChanged(serviceState);

        // States other than these four leave newState null.
        NetworkRecord.Type newState = null;
        switch (serviceState.getState()) {
            case ServiceState.STATE_IN_SERVICE:
                newState = NetworkRecord.Type.STATE_IN_SERVICE;
                break;
            case ServiceState.STATE_OUT_OF_SERVICE:
                newState = NetworkRecord.Type.STATE_OUT_OF_SERVICE;
                break;
            case ServiceState.STATE_EMERGENCY_ONLY:
                newState = NetworkRecord.Type.STATE_EMERGENCY_ONLY;
                break;
            case ServiceState.STATE_POWER_OFF:
                newState = NetworkRecord.Type.STATE_POWER_OFF;
                break;
        }

        NetworkRecord lastRecord = DatabaseHelper.getLastConnectionRecord(context);
        // if the last record is null its the first connection
        // else if it's a new state the connection changed
        if ((lastRecord == null) || (newState != null && !newState.equals(lastRecord.type))) {
            final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

            // The preference key comes from a string resource; until the user sets it, the default
            // true applies, so notifications are on by default.
            final Boolean displayNotification =
                    settings.getBoolean(context.getResources()
                            .getString(R.string.pref_notify_mobile_network_lost), true);

            NetworkRecord connectionRecord;
            String description;

            // These branches test the raw platform state again; with no stored record and an
            // unlisted state, none of them match and nothing is stored.
            if (serviceState.getState() == ServiceState.STATE_POWER_OFF) {
                description = context.getString(R.string.description_network_connection_power_off);
                connectionRecord = new NetworkRecord(new Date(), NetworkRecord.Type.STATE_POWER_OFF, null);
                DatabaseHelper.writeConnectionRecord(context, connectionRecord);
                if (displayNotification) {
                    NotificationUtils.showNotification(context.getApplicationContext(), description);
                }
            } else if (serviceState.getState() == ServiceState.STATE_OUT_OF_SERVICE) {
                description = context.getString(R.string.description_network_connection_out_of_service);
                connectionRecord = new NetworkRecord(new Date(), NetworkRecord.Type.STATE_OUT_OF_SERVICE, null);
                DatabaseHelper.writeConnectionRecord(context, connectionRecord);
                if (displayNotification) {
                    NotificationUtils.showNotification(context.getApplicationContext(), description);
                }
            } else if (serviceState.getState() == ServiceState.STATE_IN_SERVICE) {
                // Back in service: record the operator and clear the shown notifications
                connectionRecord = new NetworkRecord(new Date(), NetworkRecord.Type.STATE_IN_SERVICE, serviceState.getOperatorAlphaShort());
                // The in-service branch does not read displayNotification: it always clears
                // notifications, and the stored operator name is what the list shows in the row
                // text.
                DatabaseHelper.writeConnectionRecord(context, connectionRecord);
                NotificationUtils.removeNotifications(context.getApplicationContext());
            } else if (serviceState.getState() == ServiceState.STATE_EMERGENCY_ONLY) {
                description = context.getString(R.string.description_network_connection_emergency_only);
                connectionRecord = new NetworkRecord(new Date(), NetworkRecord.Type.STATE_EMERGENCY_ONLY, null);
                DatabaseHelper.writeConnectionRecord(context, connectionRecord);
                if (displayNotification) {
                    NotificationUtils.showNotification(context.getApplicationContext(), description);
                }
            }

        }
    }

}

/*
 * Background service whose only work is to register a PhoneStateListener for service-state changes
 * when created and to unregister it when destroyed. What happens on each change is up to
 * MyPhoneStateListener, which receives this service as its Context. It offers no binding.
 */
package com.talredor.connectionwatcher.monitor;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * While it runs, MyPhoneStateListener hears every change of the mobile service state.
 */
public class NetworkCheckerService extends Service {

    private TelephonyManager mTelephonyManager;
    private MyPhoneStateListener mListener;

    @Override
    public void onCreate() {
        super.onCreate();
        mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        mListener = new MyPhoneStateListener(this);
        mTelephonyManager.listen(mListener, PhoneStateListener.LISTEN_SERVICE_STATE);
    }

    @Override
    public void onDestroy() {
        // LISTEN_NONE with the same listener object removes the registration; without it the
        // telephony system would keep calling the listener of a destroyed service.
        mTelephonyManager.listen(mListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // null means clients can only start this service, not bind to it.
        return null;
    }
}

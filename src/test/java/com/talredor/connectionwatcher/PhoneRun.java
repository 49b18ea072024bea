/*
 * Shared test driver. deliver turns a state string into a ServiceState and pushes it through the
 * shadow TelephonyManager to the registered listeners. pull fakes a downward drag on the list
 * fragment's root view, and screen reads back what the list or its empty view shows. run chains
 * them for a manual session, and AppTest imports the three helpers statically.
 */
package com.talredor.connectionwatcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ListFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.SystemClock;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talredor.connectionwatcher.monitor.NetworkCheckerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the app as a phone would, for the README's start command; not part of the test run. It
 * launches MainActivity, creates the service that the app asked to start, delivers the service
 * states given as -Dstates=NAME[:operator],... (ServiceState's STATE_ names), pulls the list down
 * and prints what the screen shows and the notifications posted.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneRun {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // setup makes the activity call startService; the next line takes that intent from the
        // shadow application and creates the service as the system would.
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Robolectric.buildService(NetworkCheckerService.class, shadowOf(app).getNextStartedService()).create();
        // With no -Dstates the split yields one empty string, which isEmpty skips, so the run then
        // only shows the stored records.
        for (String state : System.getProperty("states", "").split(",")) {
            if (!state.isEmpty()) {
                deliver(state);
            }
        }
        pull(activity);
        System.out.println("Screen:");
        for (String line : screen(activity)) {
            System.out.println("  " + line);
        }
        System.out.println("Notifications:");
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            System.out.println("  " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }

    /** Delivers a service state such as OUT_OF_SERVICE or IN_SERVICE:Operator to the phone's listeners. */
    static void deliver(String state) throws Exception {
        // The limit of 2 keeps colons inside the operator name: "IN_SERVICE:A:B" gives the state
        // IN_SERVICE and the operator "A:B".
        String[] parts = state.split(":", 2);
        ServiceState serviceState = new ServiceState();
        // Reflection turns the name into ServiceState's static STATE_ constant; an unknown name
        // throws NoSuchFieldException, which ends the run or the test.
        serviceState.setState(ServiceState.class.getField("STATE_" + parts[0]).getInt(null));
        String operator = parts.length > 1 ? parts[1] : null;
        // The long and short operator names both get the operator and the numeric code stays null;
        // without an operator all three are null.
        serviceState.setOperatorName(operator, operator, null);
        TelephonyManager telephonyManager = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        // The shadow passes the new state to the listeners registered for service-state changes,
        // so NetworkCheckerService must already be created.
        shadowOf(telephonyManager).setServiceState(serviceState);
    }

    static ListFragment list(Activity activity) {
        // MainActivity adds the list into android.R.id.content, so the lookup finds it there; the
        // cast fails if another kind of fragment sits there.
        return (ListFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** A finger drags the list down from its top. */
    static void pull(Activity activity) {
        View view = list(activity).getView();
        // Both events share the down time, and the up event comes 300 ms later.
        long time = SystemClock.uptimeMillis();
        // Down at y 10 and up at y 400 make a 390-pixel drag. Both events go to the fragment's
        // root view, which sees the whole gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 50, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 300, MotionEvent.ACTION_UP, 50, 400, 0));
    }

    /** The empty view's text when it shows, else each row's date and text. */
    static List<String> screen(Activity activity) {
        List<String> lines = new ArrayList<>();
        // The empty view is found by this id; while it is visible the rows are not read at all.
        TextView empty = list(activity).getView().findViewById(R.id.ictutils__layout_error__textview_empty_message);
        if (empty.getVisibility() == View.VISIBLE) {
            lines.add(empty.getText().toString());
            return lines;
        }
        ListView listView = list(activity).getListView();
        for (int i = 0; i < listView.getCount(); i++) {
            // Rows are built fresh from the adapter instead of read from the ListView's children,
            // so every record counts even when it is off screen or not laid out.
            View row = listView.getAdapter().getView(i, null, listView);
            // Two spaces join date and text, matching the strings AppTest expects.
            lines.add(((TextView) row.findViewById(R.id.date)).getText() + "  "
                    + ((TextView) row.findViewById(R.id.txt)).getText());
        }
        return lines;
    }
}

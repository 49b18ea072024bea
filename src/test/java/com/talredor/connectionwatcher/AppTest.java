/*
 * Robolectric tests that drive the whole app: the activities, the watcher service, the database
 * helper, notifications, settings and broadcast receivers. Records are written straight through
 * DatabaseHelper with fixed times. Service states are pushed through PhoneRun.deliver into the
 * shadow TelephonyManager, and screens are read back with PhoneRun.screen. Each test gets a fresh
 * Robolectric application, and every activity opened through open() is destroyed afterwards.
 */
package com.talredor.connectionwatcher;

import static com.talredor.connectionwatcher.PhoneRun.deliver;
import static com.talredor.connectionwatcher.PhoneRun.pull;
import static com.talredor.connectionwatcher.PhoneRun.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.widget.ImageView;
import android.widget.ListView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.talredor.connectionwatcher.db.DatabaseHelper;
import com.talredor.connectionwatcher.db.NetworkRecord;
import com.talredor.connectionwatcher.db.NetworkRecord.Type;
import com.talredor.connectionwatcher.monitor.NetworkCheckerService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controllers of every activity opened through open(), kept so that closeActivities can
     * destroy them.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    // Each open MainActivity holds the database helper that OpenHelperManager shares statically.
    @After
    public void closeActivities() {
        // Destroying runs onDestroy, where OrmLiteBaseActivity gives its helper reference back, so
        // no helper stays in use into the next test.
        opened.forEach(ActivityController::destroy);
    }

    private <A extends Activity> A open(Class<A> activityClass, Intent intent) {
        // setup runs create, start, postCreate, resume and visible, so the fragment's views exist
        // when a test reads them.
        ActivityController<A> controller = Robolectric.buildActivity(activityClass, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    private void store(int minute, Type type, String operator) {
        // GregorianCalendar counts months from zero, so the 2 here is the third month; only the
        // minute varies, which lets each test order records in time.
        DatabaseHelper.writeConnectionRecord(app,
                new NetworkRecord(new GregorianCalendar(2024, 2, 5, 14, minute, 9).getTime(), type, operator));
    }

    private List<NetworkRecord> records() throws Exception {
        DatabaseHelper helper = OpenHelperManager.getHelper(app, DatabaseHelper.class);
        try {
            // Sorting by id gives insertion order, so index 0 is the first state stored; the
            // helper is released in finally, as in DatabaseHelper.
            return helper.getSimpleDataDao().queryBuilder().orderBy("id", true).query();
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }

    private List<Notification> notifications() {
        // The shadow manager lists only notifications still posted, so a cancelled one no longer
        // appears.
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private void idle() {
        // Runs the tasks queued on the main looper, such as broadcast deliveries, which
        // Robolectric's paused looper otherwise leaves pending.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launchListsRecordsNewestFirstAndStartsWatching() {
        // Stored out of time order (minutes 1, 3, 2), so the expected list proves sorting by date
        // and not by id.
        store(1, Type.STATE_IN_SERVICE, "Op");
        store(3, Type.STATE_OUT_OF_SERVICE, null);
        store(2, Type.STATE_IN_SERVICE, null);
        Activity activity = open(MainActivity.class, null);

        // A null operator shows only the state text, while "Op" is appended after a colon.
        assertEquals(Arrays.asList("05/03/2024 14:03:09  Out of service", "05/03/2024 14:02:09  In service",
                "05/03/2024 14:01:09  In service: Op"), screen(activity));
        ListView list = PhoneRun.list(activity).getListView();
        // Row 0 is the newest record, which is out of service, so its icon must be the
        // out-of-service drawable.
        ImageView icon = list.getAdapter().getView(0, null, list).findViewById(R.id.icon);
        assertEquals(R.drawable.ic_network_out_of_service, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // getNextStartedService returns the intent from MainActivity.onCreate's startService call;
        // Robolectric records it without creating the service.
        assertEquals(NetworkCheckerService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void pullShowsRecordStoredAfterTheEmptyListOpened() {
        Activity activity = open(MainActivity.class, null);
        // An empty database shows the no_records text in place of the list.
        assertEquals(Arrays.asList(app.getString(R.string.no_records)), screen(activity));

        store(4, Type.STATE_EMERGENCY_ONLY, null);
        // The record was stored after the list had loaded, so it appears only because the pull
        // reloads the list.
        pull(activity);
        assertEquals(Arrays.asList("05/03/2024 14:04:09  Emergency calls only"), screen(activity));
    }

    @Test
    public void serviceStoresEachNewServiceStateOnce() throws Exception {
        // create runs onCreate, which registers the listener with the shadow TelephonyManager that
        // deliver drives.
        Robolectric.buildService(NetworkCheckerService.class).create();
        deliver("OUT_OF_SERVICE");
        deliver("IN_SERVICE:Op");
        // A repeated identical state must not add a row, so three deliveries give two records.
        deliver("IN_SERVICE:Op");

        List<NetworkRecord> records = records();
        assertEquals(2, records.size());
        assertEquals(Type.STATE_OUT_OF_SERVICE, records.get(0).type);
        assertEquals(Type.STATE_IN_SERVICE, records.get(1).type);
        assertEquals("Op", records.get(1).additionalInfo);
    }

    @Test
    public void lostNetworkNotifiesUntilBackInService() throws Exception {
        Robolectric.buildService(NetworkCheckerService.class).create();
        deliver("OUT_OF_SERVICE");
        assertEquals(1, notifications().size());
        // The text is read from the notification extras, where Notification.Builder puts the
        // content text.
        assertEquals(app.getString(R.string.description_network_connection_out_of_service),
                notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        deliver("IN_SERVICE:Op");
        // Returning to service clears the notification, so the shadow manager lists none.
        assertEquals(0, notifications().size());
    }

    @Test
    public void uncheckedSettingStopsNotificationsButNotRecords() throws Exception {
        Activity main = open(MainActivity.class, null);
        // Item 0 is the only menu item, so its intent opens the settings screen as a tap on that
        // item would.
        Intent settings = shadowOf(main).getOptionsMenu().getItem(0).getIntent();
        PreferenceActivity screen = open(SettingsActivity.class, settings);
        // Clicking the first preference toggles it; the test relies on that row being the
        // notification setting, unchecked by this click.
        screen.getListView().performItemClick(null, 0, 0);

        Robolectric.buildService(NetworkCheckerService.class).create();
        deliver("OUT_OF_SERVICE");
        // One record but no notification: the setting silences notifications only.
        assertEquals(1, records().size());
        assertEquals(0, notifications().size());
    }

    @Test
    public void lastConnectionRecordIsTheNewestByDateThenId() {
        // An empty table gives null rather than an exception.
        assertNull(DatabaseHelper.getLastConnectionRecord(app));
        store(5, Type.STATE_IN_SERVICE, "first");
        // Same minute as "first", so only the id order picks "second"; the minute-2 record is
        // older despite having the highest id.
        store(5, Type.STATE_IN_SERVICE, "second");
        store(2, Type.STATE_POWER_OFF, null);
        assertEquals("second", DatabaseHelper.getLastConnectionRecord(app).additionalInfo);
    }

    @Test
    public void bootStartsWatching() {
        // Nothing starts the service directly here; it must be started by the app's own response
        // to this broadcast, which idle delivers.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(NetworkCheckerService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void connectivityChangeAppendsTimestampAndExtras() throws Exception {
        // The extra is expected back word for word as a "key: value" line after a timestamp line,
        // in myfile.txt under the external cache directory.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("networkType", 1));
        idle();
        List<String> lines = Files.readAllLines(new File(app.getExternalCacheDir(), "myfile.txt").toPath());
        assertEquals(2, lines.size());
        // The timestamp is matched only by its shape (two-digit day, a word-character month,
        // four-digit year and time), since its value depends on the clock.
        assertTrue(lines.get(0), lines.get(0).matches("\\d\\d/\\w+/\\d{4} \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("networkType: 1", lines.get(1));
    }

    @Test(expected = ClassCastException.class)
    public void listNeedsAnActivityWithCallbacks() {
        Activity activity = open(Activity.class, null);
        // The plain Activity lacks NetworkRecorsListFragment.Callbacks, so attaching the fragment
        // must end in a ClassCastException; commitNow makes it happen inside the test.
        activity.getFragmentManager().beginTransaction().add(new NetworkRecorsListFragment(), "list").commitNow();
    }
}

/*
 * Entry screen of the app. Every creation asks the system to start NetworkCheckerService, and a
 * first creation also puts a NetworkRecorsListFragment into the content area. The options menu
 * holds one item that opens SettingsActivity, and the OrmLite base class keeps a DatabaseHelper
 * for the activity's lifetime.
 */
package com.talredor.connectionwatcher;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.j256.ormlite.android.apptools.OrmLiteBaseActivity;
import com.talredor.connectionwatcher.db.DatabaseHelper;
import com.talredor.connectionwatcher.monitor.NetworkCheckerService;

/**
 * Shows the stored network records and starts watching the mobile service state.
 */
public class MainActivity extends OrmLiteBaseActivity<DatabaseHelper>
        implements NetworkRecorsListFragment.Callbacks {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs on every creation, including re-creation after rotation; starting a service
        // that already runs only delivers another start command to it, so no second instance
        // appears.
        startService(new Intent(this, NetworkCheckerService.class));
        // After a re-creation the fragment manager restores the fragment by itself, so adding
        // another here would stack two lists.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, new NetworkRecorsListFragment())
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item carries the intent, so selecting it starts SettingsActivity without any
        // onOptionsItemSelected handling.
        menu.add(R.string.settings).setIntent(new Intent(this, SettingsActivity.class));
        return super.onCreateOptionsMenu(menu);
    }
}

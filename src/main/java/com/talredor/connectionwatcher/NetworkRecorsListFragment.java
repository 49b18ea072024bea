/*
 * Shows the stored network records as a refreshable list, newest first, reading them through the
 * database helper that the hosting activity supplies through Callbacks. onAttach captures that
 * activity. onViewCreated and refresh both query the database, give the rows to the inner adapter
 * and switch the fragment between its empty and content states. The adapter turns each record into
 * a row with a timestamp, an icon and a description chosen by the record's type. The helper can
 * only be reached between onAttach and onDetach, so queries need the fragment to be attached.
 */
package com.talredor.connectionwatcher;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.talredor.connectionwatcher.db.DatabaseHelper;
import com.talredor.connectionwatcher.db.NetworkRecord;

import edu.eurac.ictutils.library.pulltorefresh.BaseRefreshableListFragment;
import edu.eurac.ictutils.library.text.StringFormatters;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class NetworkRecorsListFragment extends BaseRefreshableListFragment {

    /**
     * The hosting activity seen as Callbacks; it is set in onAttach and cleared in onDetach, so it
     * is non-null only while the fragment is attached.
     */
    private Callbacks mCallbacks;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The query below runs synchronously, so this loading status is replaced before the method
        // returns.
        setFragmentStatus(FragmentStatus.LOADING, null);

        // Construct adapter with data and set it to the ListView
        MyAdapter adapter = new MyAdapter(loadDataFromDB());
        setListAdapter(adapter);

        // A failed query also yields an empty list, so the empty state covers both "no records"
        // and a database error.
        if (getListAdapter().isEmpty()) {
            setFragmentStatus(FragmentStatus.ERROR_EMPTY, null);
        } else {
            setFragmentStatus(FragmentStatus.SHOWING_CONTENT, null);
        }

    }

    @Override
    protected void refresh() {

        ((MyAdapter)getListAdapter()).reloadData(loadDataFromDB());

        if (getListAdapter().isEmpty()) {
            setFragmentStatus(FragmentStatus.ERROR_EMPTY, null);
        } else {
            setFragmentStatus(FragmentStatus.SHOWING_CONTENT, null);
        }
    }

    @Override
    protected View getErrorView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.ictutils__layout_error, parent, false);    // DEFAULT
    }

    protected int getErrorTextViewId() {
        return R.id.ictutils__layout_error__textview_error_message;                 // DEFAULT
    }

    protected View getEmptyView(LayoutInflater inflater, ViewGroup parent) {
        // The empty view comes from this app's own list_empty layout, while the message view id
        // returned below is the library's default id.
        return inflater.inflate(R.layout.list_empty, parent, false);                // Custom
    }

    protected int getEmptyTextViewId() {
        return R.id.ictutils__layout_error__textview_empty_message ;                // DEFAULT
    }

    @Override
    protected ListView getList(LayoutInflater inflater) {

        return new ListView(getActivity());

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Make sure that the hosting activity has implemented
        // the fragment's callback interface.
        if (!(context instanceof Callbacks)) {
            // Fails at attach time rather than on the first query, since loadDataFromDB
            // dereferences mCallbacks.
            throw new ClassCastException("Activity must implement fragment's callbacks.");
        }

        mCallbacks = (Callbacks) context;

    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Drop the reference to the hosting activity.
        mCallbacks = null;
    }

    /**
     * Queries every record sorted by the date column in descending order (the false argument means
     * not ascending), so the latest change is the first row. A SQLException is swallowed and an
     * empty list is returned, which callers then show as the empty state.
     */
    private List<NetworkRecord> loadDataFromDB() {
        List<NetworkRecord> data;
        try {
            Dao<NetworkRecord, Integer> dao = mCallbacks.getHelper().getSimpleDataDao();
            data = dao.queryBuilder().orderBy("date", false).query();
        } catch (SQLException e) {
            // Fall back to an empty list if the db query fails
            data = new ArrayList<>();
        }
        return data;
    }

    @Override
    protected Drawable getDivider() {

        // The getDrawable overload that takes a theme exists only from API 21 (Lollipop), so older
        // devices use the single-argument form.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return getResources().getDrawable(R.drawable.divider);

        return getResources().getDrawable(R.drawable.divider, getContext().getTheme());
    }

    /**
     * List-backed adapter whose list is the query result itself, replaced as a whole on each
     * reload.
     */
    private class MyAdapter extends BaseAdapter {
        List<NetworkRecord> data;

        public MyAdapter(List<NetworkRecord> data) {
            this.data = data;
        }

        public void reloadData(List<NetworkRecord> data) {
            this.data = data;
            // Changed, not invalidated: an invalidated adapter leaves the list view with no rows.
            notifyDataSetChanged();

        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int location) {
            return data.get(location);
        }

        @Override
        public long getItemId(int location) {
            // Uses the record's generated primary key, so item ids follow rows rather than
            // positions.
            return data.get(location).id;
        }

        /**
         * Inflates a new row on every call and fills its date, icon and text views from the record
         * at this position.
         */
        @Override
        public View getView(int location, View  convertView, ViewGroup parent) {
            // getting listview row view
            RelativeLayout v =  (RelativeLayout)
                    getActivity().getLayoutInflater().inflate(R.layout.list_row, parent, false);

            NetworkRecord networkRecord = (NetworkRecord) getItem(location);

            TextView tvDate = v.findViewById(R.id.date);
            // The pattern gives day/month/year followed by 24-hour time with seconds.
            tvDate.setText(StringFormatters.dateToString(networkRecord.date, "dd/MM/yyyy HH:mm:ss"));

            TextView tvInfo = v.findViewById(R.id.txt);

            ImageView ivIcon = v.findViewById(R.id.icon);
            switch (networkRecord.type) {
                case STATE_IN_SERVICE:
                    ivIcon.setImageResource(R.drawable.ic_network_in_service);
                    // The operator name saved when service resumed is formatted into the text; a
                    // null or empty name falls back to the generic in-service description.
                    if (TextUtils.isEmpty(networkRecord.additionalInfo)) {
                        tvInfo.setText(getString(R.string.description_network_connection_in_service));
                    } else {
                        tvInfo.setText(getString(R.string.description_network_connection_in_service_with_operator, networkRecord.additionalInfo));
                    }
                    break;
                case STATE_EMERGENCY_ONLY:
                    ivIcon.setImageResource(R.drawable.ic_network_emergency_only);
                    tvInfo.setText(R.string.description_network_connection_emergency_only);
                    break;
                case STATE_OUT_OF_SERVICE:
                    ivIcon.setImageResource(R.drawable.ic_network_out_of_service);
                    tvInfo.setText(R.string.description_network_connection_out_of_service);
                    break;
                case STATE_POWER_OFF:
                    ivIcon.setImageResource(R.drawable.ic_network_power_off);
                    tvInfo.setText(R.string.description_network_connection_power_off);
                    break;
            }

            return v;
        }

    }

    /**
     * Contract the hosting activity must implement so that the fragment can reach the database
     * helper.
     */
    public interface Callbacks {
        DatabaseHelper getHelper();
    }

}

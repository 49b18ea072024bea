/*
 * Stand-in for the pull-to-refresh list fragment of the edu.eurac.ictutils library, which no
 * registry serves: only the members that the app calls or overrides.
 */
package edu.eurac.ictutils.library.pulltorefresh;

import android.app.ListFragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Shows a list, an error view, an empty view or a progress indicator, one at a time. Pulling the
 * list down while its first row is at the top calls refresh().
 */
public abstract class BaseRefreshableListFragment extends ListFragment {

    public enum FragmentStatus {
        LOADING,
        ERROR_EMPTY,
        SHOWING_CONTENT,
    }

    /** How far a finger must move down, in dp, to count as a pull. */
    private static final float PULL_DISTANCE_DP = 80;

    private ListView mList;
    private View mErrorView;
    private View mEmptyView;
    private View mProgress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final float pullDistance = PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
        FrameLayout root = new FrameLayout(getActivity()) {
            private float mDownY;

            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    mDownY = event.getY();
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                        && event.getY() - mDownY >= pullDistance && isListAtTop()) {
                    refresh();
                }
                return super.dispatchTouchEvent(event);
            }
        };
        mList = getList(inflater);
        mList.setId(android.R.id.list);
        mList.setDivider(getDivider());
        mErrorView = getErrorView(inflater, root);
        mEmptyView = getEmptyView(inflater, root);
        mProgress = new ProgressBar(getActivity());
        root.addView(mList);
        root.addView(mErrorView);
        root.addView(mEmptyView);
        root.addView(mProgress, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return root;
    }

    private boolean isListAtTop() {
        return mList.getFirstVisiblePosition() == 0
                && (mList.getChildCount() == 0 || mList.getChildAt(0).getTop() >= 0);
    }

    /**
     * Shows the view for the status: ERROR_EMPTY shows the error view with the message when one
     * is given, else the empty view.
     */
    protected void setFragmentStatus(FragmentStatus status, String message) {
        boolean error = status == FragmentStatus.ERROR_EMPTY && message != null;
        mProgress.setVisibility(status == FragmentStatus.LOADING ? View.VISIBLE : View.GONE);
        mList.setVisibility(status == FragmentStatus.SHOWING_CONTENT ? View.VISIBLE : View.GONE);
        mErrorView.setVisibility(error ? View.VISIBLE : View.GONE);
        mEmptyView.setVisibility(status == FragmentStatus.ERROR_EMPTY && !error ? View.VISIBLE : View.GONE);
        if (error) {
            ((TextView) mErrorView.findViewById(getErrorTextViewId())).setText(message);
        }
    }

    protected abstract void refresh();

    protected abstract ListView getList(LayoutInflater inflater);

    protected abstract Drawable getDivider();

    protected abstract View getErrorView(LayoutInflater inflater, ViewGroup parent);

    protected abstract int getErrorTextViewId();

    protected abstract View getEmptyView(LayoutInflater inflater, ViewGroup parent);
}

/*
 * Base for pager tab fragments: on attach it reads the pid and pos arguments and keeps the hosting
 * activity. Its onResume and onPause become onSelected calls only while the host's current item is
 * this tab's position.
 */
package com.duapps.ad.offerwall.ui;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

public class TabFragment extends Fragment {

    protected int mPid;
    protected ITabFragmentHost mHost;
    protected Context mContext;
    protected int mPosition = -1;
    /**
     * Left for subclasses to skip repeated onSelected calls that carry the same value.
     */
    boolean mLastSelected = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity.getApplicationContext();
        // The activity must implement ITabFragmentHost, or this cast throws ClassCastException;
        // getArguments must be non-null.
        mHost = (TabFragment.ITabFragmentHost) activity;
        mPid = getArguments().getInt("pid");
        mPosition = getArguments().getInt("pos");
    }

    public void onSelected(boolean isSelected) {

    }

    @Override
    public void onResume() {
        super.onResume();
        if (mHost.getCurrentItem() == mPosition) {
            onSelected(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mHost.getCurrentItem() == mPosition) {
            onSelected(false);
        }
    }

    public interface ITabFragmentHost {
        int getCurrentItem();
    }
}

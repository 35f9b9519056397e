/*
 * Hosts one content fragment, supplied by the subclass, in R.id.fragment_container. After creation
 * it adds that fragment unless saved fragment state is found, first removing any fragment tagged
 * default_fragment.
 */
package com.ai.vshare.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.share.aio.R;

/**
 * 只包含一个Fragment的Activity顶层基类
 */
public abstract class SingleFragmentActivity extends BaseActivity implements View.OnClickListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // BaseActivity.onCreate removes this key from the bundle it is given before this runs.
        if (savedInstanceState == null || savedInstanceState.getParcelable("android:support:fragments") == null) {
            showDefaultFragment();
        }
    }

    protected abstract BaseFragment getContentFragment();

    protected String getFragmentTag() {
        return "default_fragment";
    }

    public void showDefaultFragment() {
        // getContentFragment is called several times, so it must return the same instance each
        // time for the isAdded check to apply.
        if (getContentFragment() != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            Fragment fragment;
            fragment = fragmentManager.findFragmentByTag("default_fragment");
            if (fragment != null) {
                fragmentTransaction.remove(fragment);
            }
            if (!getContentFragment().isAdded() && fragmentManager.findFragmentByTag(getFragmentTag()) == null) {
                fragmentTransaction.add(R.id.fragment_container, getContentFragment(), getFragmentTag());
            }
            // commit only schedules the transaction, so the lookups above see the state from
            // before it.
            fragmentTransaction.commit();
        }
    }
}

/*
 * Inflates a layout and, on first creation only, adds the fragment from getContentFragment to a
 * container. Subclasses can override the layout id, container id and tag; screen tracking does
 * nothing.
 */
package com.ixbetix.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ixbetix.R;
import com.ixbetix.helper_classes.BaseActivity;

public abstract class SingleFragmentActivity extends BaseActivity {
    protected int getLayoutId(){
        return R.layout.activity_single_fragment;
    }

    protected int getFragmentContainerId(){
        return R.id.fragmentContainer;
    }

    protected String getFragmentTag(){
        return null;
    }

    protected abstract Fragment getContentFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        // On restore the fragment manager re-creates the earlier fragment itself, so adding one
        // again would stack a duplicate in the container.
        if (savedInstanceState == null){
            Fragment fragment = getContentFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(getFragmentContainerId(), fragment, getFragmentTag());
            transaction.commit();
        }
    }

    /**
     * Empty override, so no screen tracking happens for these activities.
     */
    @Override
    protected void trackScreen() {
    }
}

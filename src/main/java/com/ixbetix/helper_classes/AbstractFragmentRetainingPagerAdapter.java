/*
 * Remembers the fragment tag that FragmentPagerAdapter gives each page, so a page's live fragment
 * can later be fetched from the FragmentManager by position. instantiateItem fills the tag array
 * as pages are created, and getFragment reads it back.
 */
package com.ixbetix.helper_classes;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public abstract class AbstractFragmentRetainingPagerAdapter extends FragmentPagerAdapter {
    /**
     * Indexed by page position; a slot stays null until instantiateItem has run for that position,
     * unless the array was passed in already filled.
     */
    private String[] mFragmentTags;
    private boolean mHasInstantiatedAnItem;
    private final FragmentManager mFragmentManager;


    public AbstractFragmentRetainingPagerAdapter(FragmentManager fm) {
        super(fm);
        mFragmentManager = fm;
        // getCount() runs here, during construction, so the array length is whatever it returns at
        // that moment.
        mFragmentTags = new String[getCount()];
    }

    public AbstractFragmentRetainingPagerAdapter(FragmentManager fm, String[] fragmentTags) {
        super(fm);
        mFragmentManager = fm;
        mFragmentTags = fragmentTags;
    }

    public final Fragment getFragment(int fragmentIndex) {
        String tag = mFragmentTags[fragmentIndex];
        return mFragmentManager.findFragmentByTag(tag);
    }

    public String[] getFragmentTags() {
        return mFragmentTags;
    }

    public boolean hasInstantiatedItems() {
        return mHasInstantiatedAnItem;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        if (item instanceof Fragment) {
            // The fragment's tag is stored so getFragment can find it again by position.
            mFragmentTags[position] = ((Fragment) item).getTag();
        } else {
            FirebaseCrashlytics.getInstance().recordException(new Exception("Object not instance of Fragment in instantiateItem: " + this.getClass().getSimpleName()));
        }
        // Set even when the item was not a Fragment.
        mHasInstantiatedAnItem = true;
        return item;
    }
}

/*
 * Token autocomplete field whose tokens are plain strings: typed completion text becomes the token
 * object unchanged, and each token is drawn by inflating the food_preference_token layout with
 * that string as its title. setExclusions seeds the field with the labels of existing exclusions.
 */
package com.ixbetix.activities.food_preferences;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixbetix.R;
import com.ixbetix.models.ETMUserProfileExclusion;
import com.tokenautocomplete.TokenCompleteTextView;

import java.util.ArrayList;

/***
 * Responsible for rendering the token view for exclusions
 */
public class FoodPreferencesTokenView extends TokenCompleteTextView {
    public FoodPreferencesTokenView(Context context, AttributeSet attrs ) {
        super(context, attrs);
    }

    @Override
    protected View getViewForObject(Object object) {
        // Every token object is cast to String, so a token of another type throws
        // ClassCastException.
        return getViewForObject((String)object);
    }

    @Override
    protected Object defaultObject(String completionText) {
        return defaultLabel(completionText);
    }

    protected View getViewForObject(String text) {

        LayoutInflater l = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with the parent only for layout parameters and attachToRoot false, so the view
        // comes back unattached.
        LinearLayout tokenView = (LinearLayout)l.inflate(R.layout.food_preference_token, (ViewGroup)getParent(), false);
        TextView tokenTextView = (TextView)tokenView.findViewById(R.id.title);
        tokenTextView.setText(text);
        return tokenView;
    }

    protected String defaultLabel(String candidate) {
        return candidate;
    }

    public void setExclusions(ArrayList<ETMUserProfileExclusion> existingExclusions) {

        //Add existing exclusions to autocompletetextview
        for (ETMUserProfileExclusion exclusion : existingExclusions) {
            // Adds one token per exclusion in list order; repeated labels are passed to addObject
            // as they are.
            this.addObject(exclusion.label);
        }
    }
}

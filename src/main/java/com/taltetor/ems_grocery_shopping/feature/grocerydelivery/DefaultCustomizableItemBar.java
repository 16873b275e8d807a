/*
 * Default item bar for stepping through a shopping list. onCreateBarView inflates the layout and
 * caches every child view. setItemBarNavigator connects the next, back and checkout buttons to the
 * navigator. displayItem shows the current item in one of three label layouts, depending on how
 * much detail the item has. showCheckoutButton switches the bar into or out of a checkout state
 * and moves accessibility focus to the checkout label. Every other method dereferences the cached
 * views, so onCreateBarView must run first.
 */
package com.taltetor.ems_grocery_shopping.feature.grocerydelivery;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.taltetor.ems_grocery_shopping.R;
import com.taltetor.ems_grocery_shopping.public_api.EMSCustomizableItemBar;
import com.taltetor.ems_grocery_shopping.public_api.EMSCustomizableItemBarNavigator;
import com.taltetor.ems_grocery_shopping.public_api.EMSItem;

public class DefaultCustomizableItemBar extends EMSCustomizableItemBar {

    /**
     * All null until onCreateBarView assigns them.
     */
    private ImageView nextButton;
    private ImageView prevButton;
    private ImageView checkoutButton;
    private TextView listItemsLabel;
    private TextView checkoutLabelTop;
    private TextView checkoutLabelBottom;
    private ViewGroup accessibilityContainerView;
    private ViewGroup checkoutLabelView;
    private TextView quantityLabel;
    private TextView sizeUnitsPkgLabel;
    private TextView parsedNameLabel;
    private TextView singleGroceryDescriptionLabel;
    private TextView quantityDescriptionLabel;
    private TextView sizeUnitsPkgDescriptionLabel;
    private TextView itemDetailStringLabel;

    @Override
    public View onCreateBarView(@NonNull ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // With attachToRoot set to true, inflate returns the parent rather than the layout's root.
        // The lookups below therefore search the parent, and the method returns the parent too.
        View view =  inflater.inflate(R.layout.activity_grocery_shopping_bar, parent, true);

        nextButton = view.findViewById(R.id.nextButton);
        prevButton = view.findViewById(R.id.prevButton);
        checkoutButton = view.findViewById(R.id.checkoutButton);
        listItemsLabel = view.findViewById(R.id.listItemsLabel);
        checkoutLabelTop = view.findViewById(R.id.checkoutLabelTop);
        checkoutLabelBottom = view.findViewById(R.id.checkoutLabelBottom);
        accessibilityContainerView = view.findViewById(R.id.accessibilityContainerView);
        checkoutLabelView = view.findViewById(R.id.checkoutLabelView);

        quantityDescriptionLabel = view.findViewById(R.id.quantityDescriptionLabel);
        quantityLabel = view.findViewById(R.id.quantityLabel);
        sizeUnitsPkgDescriptionLabel = view.findViewById(R.id.sizeUnitsPkgDescriptionLabel);
        itemDetailStringLabel = view.findViewById(R.id.itemDetailStringLabel);
        sizeUnitsPkgLabel = view.findViewById(R.id.sizeUnitsPkgLabel);
        parsedNameLabel = view.findViewById(R.id.parsedNameLabel);
        singleGroceryDescriptionLabel = view.findViewById(R.id.singleGroceryDescriptionLabel);

        return view;
    }

    @Override
    public void setItemBarNavigator(EMSCustomizableItemBarNavigator navigator) {
        // The lambdas capture this navigator; calling the method again replaces all three
        // listeners.
        nextButton.setOnClickListener(view -> {
            Log.v("shoppingListNext", "shoppingListNext Clicked");
            navigator.navigateToNextItem();
        });

        prevButton.setOnClickListener(view -> {
            navigator.navigateBack();
        });

        checkoutButton.setOnClickListener(button -> {
            navigator.navigateToCheckout();
        });
    }

    @Override
    public void showNextButton(boolean visible) {
        // INVISIBLE rather than GONE keeps the button's space, so the bar's layout does not shift.
        nextButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void showBackButton(boolean visible) {
        // The list-items label and the back button swap places: hiding back shows the label, and
        // showing back hides it.
        listItemsLabel.setVisibility(!visible ? View.VISIBLE : View.INVISIBLE);
        prevButton.setVisibility(!visible ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void enableNextButton(boolean enabled) {
        nextButton.setEnabled(enabled);
    }

    @Override
    public void enableCheckoutButton(boolean enabled) {
        checkoutButton.setEnabled(enabled);
    }
    @Override
    public void enableBackButton(boolean enabled) {
            prevButton.setEnabled(enabled);
    }

    @Override
    public void displayItem(EMSItem item) {

        // Shown again on every item because showCheckoutButton(true) hides it.
        accessibilityContainerView.setVisibility (View.VISIBLE);

        String quantityString = item.getQuantityString();

            // All three branches set the visibility of all seven item labels, so nothing carries
            // over from the previous item. quantityString is only measured when the item has full
            // detail, so it must be non-null in that case. For example, quantity "2" with an empty
            // size string shows the quantity row, then hides and clears the size row.
            if (item.hasFullDetailedItemInfo() && (quantityString.length() > 0)) {
                singleGroceryDescriptionLabel.setVisibility(View.INVISIBLE);
                itemDetailStringLabel.setVisibility(View.INVISIBLE);
                quantityDescriptionLabel.setVisibility(View.VISIBLE);
                quantityLabel.setVisibility(View.VISIBLE);
                parsedNameLabel.setVisibility(View.VISIBLE);
                quantityLabel.setText(quantityString);
                String sizeUnitsPkgString = item.getSizeUnitsPkgString();
                if ((sizeUnitsPkgString != null) && (sizeUnitsPkgString.length() > 0)) {
                    sizeUnitsPkgDescriptionLabel.setVisibility(View.VISIBLE);
                    sizeUnitsPkgLabel.setVisibility(View.VISIBLE);
                    sizeUnitsPkgLabel.setText(sizeUnitsPkgString);
                } else {
                    sizeUnitsPkgDescriptionLabel.setVisibility(View.INVISIBLE);
                    sizeUnitsPkgLabel.setVisibility(View.INVISIBLE);
                    sizeUnitsPkgLabel.setText("");
                }
                parsedNameLabel.setText(item.getParsedItemName());
            } else if (item.hasItemDetailString()) {
                singleGroceryDescriptionLabel.setVisibility(View.INVISIBLE);
                quantityDescriptionLabel.setVisibility(View.INVISIBLE);
                quantityLabel.setVisibility(View.INVISIBLE);
                sizeUnitsPkgDescriptionLabel.setVisibility(View.INVISIBLE);
                sizeUnitsPkgLabel.setVisibility(View.INVISIBLE);
                itemDetailStringLabel.setVisibility(View.VISIBLE);
                itemDetailStringLabel.setText(item.getItemDetailString());
                parsedNameLabel.setVisibility(View.VISIBLE);
                parsedNameLabel.setText(item.getParsedItemName());
            } else {
                quantityDescriptionLabel.setVisibility(View.INVISIBLE);
                quantityLabel.setVisibility(View.INVISIBLE);
                sizeUnitsPkgDescriptionLabel.setVisibility(View.INVISIBLE);
                sizeUnitsPkgLabel.setVisibility(View.INVISIBLE);
                parsedNameLabel.setVisibility(View.INVISIBLE);
                itemDetailStringLabel.setVisibility(View.INVISIBLE);
                singleGroceryDescriptionLabel.setVisibility(View.VISIBLE);
                singleGroceryDescriptionLabel.setText(item.getItemNameCleaned());
            }
    }

    @Override
    public void showCheckoutButton(boolean visible) {
        // invisibility is the opposite of visibility; it is used to hide the item labels while
        // checkout is shown.
        int visibility = visible ? View.VISIBLE: View.INVISIBLE;
        int invisibility = visible ? View.INVISIBLE: View.VISIBLE;
        checkoutButton.setVisibility (visibility);
        checkoutLabelTop.setVisibility (visibility);
        checkoutLabelBottom.setVisibility (visibility);

        // The item labels are only hidden when entering checkout; leaving checkout does not
        // restore them, which is left to the next displayItem call.
        if (visible) {
            quantityDescriptionLabel.setVisibility (invisibility);
            quantityLabel.setVisibility (invisibility);
            sizeUnitsPkgDescriptionLabel.setVisibility (invisibility);
            sizeUnitsPkgLabel.setVisibility (invisibility);
            parsedNameLabel.setVisibility (invisibility);
            singleGroceryDescriptionLabel.setVisibility (invisibility);
            accessibilityContainerView.setVisibility (invisibility);
        }
        this.checkoutLabelView.setVisibility(visibility);

        // The checkout label is focusable only while it is shown, so requestFocus can move focus
        // to it only then.
        this.checkoutLabelView.setFocusable(visible);
        this.checkoutLabelView.requestFocus();

        // Accessibility services read out the checkout label's content description on every call,
        // whether checkout is being shown or hidden.
        this.checkoutLabelView.announceForAccessibility(this.checkoutLabelView.getContentDescription());
    }

    @Override
    public boolean supportsTwoStageLastItemCheckout() {
        return true;
    }
}

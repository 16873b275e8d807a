/*
 * View binding for the shopping bar layout: a ConstraintLayout root with seventeen required child
 * views, a mix of nested layouts, image buttons and text labels. inflate builds the tree
 * unattached, optionally adds it to the parent, then calls bind. bind looks up each child by id in
 * a fixed order. It either returns a fully populated binding or throws NullPointerException naming
 * the first id it could not find. Every public field is final and non-null once construction
 * succeeds.
 */
package com.taltetor.ems_grocery_shopping.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.taltetor.ems_grocery_shopping.R;

public final class ActivityGroceryShoppingBarBinding implements ViewBinding {
  /**
   * The bound layout itself, returned by getRoot. It is separate from accessibilityContainerView,
   * which is a child found by id.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A nested ConstraintLayout found among the root's descendants rather than being the root.
   */
  @NonNull
  public final ConstraintLayout accessibilityContainerView;

  @NonNull
  public final FrameLayout barBtnContainer;

  /**
   * The three ImageView fields (checkoutButton, nextButton, prevButton) require their ids to
   * resolve to ImageViews. Otherwise the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final ImageView checkoutButton;

  @NonNull
  public final TextView checkoutLabelBottom;

  @NonNull
  public final TextView checkoutLabelTop;

  @NonNull
  public final LinearLayout checkoutLabelView;

  @NonNull
  public final TextView itemDetailStringLabel;

  @NonNull
  public final TextView listItemsLabel;

  @NonNull
  public final ImageView nextButton;

  @NonNull
  public final TextView parsedNameLabel;

  @NonNull
  public final ImageView prevButton;

  @NonNull
  public final LinearLayout quantityContainer;

  @NonNull
  public final TextView quantityDescriptionLabel;

  @NonNull
  public final TextView quantityLabel;

  @NonNull
  public final TextView singleGroceryDescriptionLabel;

  @NonNull
  public final TextView sizeUnitsPkgDescriptionLabel;

  @NonNull
  public final TextView sizeUnitsPkgLabel;

  @NonNull
  public static ActivityGroceryShoppingBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGroceryShoppingBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and adding manually keeps root as the inflated layout.
    // attachToParent true with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.activity_grocery_shopping_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Private, so instances come only from bind, after every argument has been found.
   */
  private ActivityGroceryShoppingBarBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout accessibilityContainerView,
      @NonNull FrameLayout barBtnContainer, @NonNull ImageView checkoutButton,
      @NonNull TextView checkoutLabelBottom, @NonNull TextView checkoutLabelTop,
      @NonNull LinearLayout checkoutLabelView, @NonNull TextView itemDetailStringLabel,
      @NonNull TextView listItemsLabel, @NonNull ImageView nextButton,
      @NonNull TextView parsedNameLabel, @NonNull ImageView prevButton,
      @NonNull LinearLayout quantityContainer, @NonNull TextView quantityDescriptionLabel,
      @NonNull TextView quantityLabel, @NonNull TextView singleGroceryDescriptionLabel,
      @NonNull TextView sizeUnitsPkgDescriptionLabel, @NonNull TextView sizeUnitsPkgLabel) {
    this.rootView = rootView;
    this.accessibilityContainerView = accessibilityContainerView;
    this.barBtnContainer = barBtnContainer;
    this.checkoutButton = checkoutButton;
    this.checkoutLabelBottom = checkoutLabelBottom;
    this.checkoutLabelTop = checkoutLabelTop;
    this.checkoutLabelView = checkoutLabelView;
    this.itemDetailStringLabel = itemDetailStringLabel;
    this.listItemsLabel = listItemsLabel;
    this.nextButton = nextButton;
    this.parsedNameLabel = parsedNameLabel;
    this.prevButton = prevButton;
    this.quantityContainer = quantityContainer;
    this.quantityDescriptionLabel = quantityDescriptionLabel;
    this.quantityLabel = quantityLabel;
    this.singleGroceryDescriptionLabel = singleGroceryDescriptionLabel;
    this.sizeUnitsPkgDescriptionLabel = sizeUnitsPkgDescriptionLabel;
    this.sizeUnitsPkgLabel = sizeUnitsPkgLabel;
  }

  @NonNull
  public static ActivityGroceryShoppingBarBinding bind(@NonNull View rootView) {
    // A missing child view breaks out to report its resource name.
    int id;
    // The labeled block lets each failed lookup jump past the return with id still set to the
    // missing view. Lookups run in field order, so when several views are absent only the first in
    // this sequence is reported.
    missingId: {
      id = R.id.accessibilityContainerView;
      // findChildViewById searches the root's children and their descendants, not the root itself,
      // so a root carrying this id would not match.
      ConstraintLayout accessibilityContainerView = ViewBindings.findChildViewById(rootView, id);
      if (accessibilityContainerView == null) {
        break missingId;
      }

      id = R.id.barBtnContainer;
      FrameLayout barBtnContainer = ViewBindings.findChildViewById(rootView, id);
      if (barBtnContainer == null) {
        break missingId;
      }

      id = R.id.checkoutButton;
      // Assigning to ImageView casts the found view, so an id bound to another view type throws
      // ClassCastException rather than the missing-view error.
      ImageView checkoutButton = ViewBindings.findChildViewById(rootView, id);
      if (checkoutButton == null) {
        break missingId;
      }

      id = R.id.checkoutLabelBottom;
      TextView checkoutLabelBottom = ViewBindings.findChildViewById(rootView, id);
      if (checkoutLabelBottom == null) {
        break missingId;
      }

      id = R.id.checkoutLabelTop;
      TextView checkoutLabelTop = ViewBindings.findChildViewById(rootView, id);
      if (checkoutLabelTop == null) {
        break missingId;
      }

      id = R.id.checkoutLabelView;
      LinearLayout checkoutLabelView = ViewBindings.findChildViewById(rootView, id);
      if (checkoutLabelView == null) {
        break missingId;
      }

      id = R.id.itemDetailStringLabel;
      TextView itemDetailStringLabel = ViewBindings.findChildViewById(rootView, id);
      if (itemDetailStringLabel == null) {
        break missingId;
      }

      id = R.id.listItemsLabel;
      TextView listItemsLabel = ViewBindings.findChildViewById(rootView, id);
      if (listItemsLabel == null) {
        break missingId;
      }

      // nextButton and prevButton are looked up separately, with parsedNameLabel in between, so a
      // layout missing both reports nextButton.
      id = R.id.nextButton;
      ImageView nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.parsedNameLabel;
      TextView parsedNameLabel = ViewBindings.findChildViewById(rootView, id);
      if (parsedNameLabel == null) {
        break missingId;
      }

      id = R.id.prevButton;
      ImageView prevButton = ViewBindings.findChildViewById(rootView, id);
      if (prevButton == null) {
        break missingId;
      }

      id = R.id.quantityContainer;
      LinearLayout quantityContainer = ViewBindings.findChildViewById(rootView, id);
      if (quantityContainer == null) {
        break missingId;
      }

      id = R.id.quantityDescriptionLabel;
      TextView quantityDescriptionLabel = ViewBindings.findChildViewById(rootView, id);
      if (quantityDescriptionLabel == null) {
        break missingId;
      }

      id = R.id.quantityLabel;
      TextView quantityLabel = ViewBindings.findChildViewById(rootView, id);
      if (quantityLabel == null) {
        break missingId;
      }

      id = R.id.singleGroceryDescriptionLabel;
      TextView singleGroceryDescriptionLabel = ViewBindings.findChildViewById(rootView, id);
      if (singleGroceryDescriptionLabel == null) {
        break missingId;
      }

      id = R.id.sizeUnitsPkgDescriptionLabel;
      TextView sizeUnitsPkgDescriptionLabel = ViewBindings.findChildViewById(rootView, id);
      if (sizeUnitsPkgDescriptionLabel == null) {
        break missingId;
      }

      // The last lookup, so its failure is reported only after all sixteen earlier views were
      // found.
      id = R.id.sizeUnitsPkgLabel;
      TextView sizeUnitsPkgLabel = ViewBindings.findChildViewById(rootView, id);
      if (sizeUnitsPkgLabel == null) {
        break missingId;
      }

      // Reached only when all seventeen lookups succeed. The root cast throws ClassCastException
      // if the bound view is not a ConstraintLayout.
      return new ActivityGroceryShoppingBarBinding((ConstraintLayout) rootView,
          accessibilityContainerView, barBtnContainer, checkoutButton, checkoutLabelBottom,
          checkoutLabelTop, checkoutLabelView, itemDetailStringLabel, listItemsLabel, nextButton,
          parsedNameLabel, prevButton, quantityContainer, quantityDescriptionLabel, quantityLabel,
          singleGroceryDescriptionLabel, sizeUnitsPkgDescriptionLabel, sizeUnitsPkgLabel);
    }
    // id is the last value assigned before the break. For example, if the first two views are
    // found but checkoutButton is absent, the message names checkoutButton's resource.
    String missingId = rootView.getResources().getResourceName(id);
    // No binding object exists on this path, so nothing is left partly bound.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

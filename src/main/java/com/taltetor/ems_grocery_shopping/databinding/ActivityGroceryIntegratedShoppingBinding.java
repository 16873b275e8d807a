/*
 * View binding for the integrated shopping layout: a ConstraintLayout root holding one required
 * WebView. inflate builds the view tree, optionally attaches it, and hands it to bind. bind finds
 * the WebView by id or throws NullPointerException naming the missing resource.
 */
package com.taltetor.ems_grocery_shopping.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.taltetor.ems_grocery_shopping.R;

public final class ActivityGroceryIntegratedShoppingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final WebView groceryShoppingWebView;

  @NonNull
  public static ActivityGroceryIntegratedShoppingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGroceryIntegratedShoppingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false and then adding manually means getRoot returns the inflated layout, not the
    // parent. A null parent with attachToParent true throws at addView.
    View root = inflater.inflate(R.layout.activity_grocery_integrated_shopping, parent, false);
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

  private ActivityGroceryIntegratedShoppingBinding(@NonNull ConstraintLayout rootView,
      @NonNull WebView groceryShoppingWebView) {
    this.rootView = rootView;
    this.groceryShoppingWebView = groceryShoppingWebView;
  }

  @NonNull
  public static ActivityGroceryIntegratedShoppingBinding bind(@NonNull View rootView) {
    // A missing child view breaks out to report its resource name.
    int id;
    missingId: {
      id = R.id.groceryShoppingWebView;
      // findChildViewById searches the root's descendants, not the root itself.
      WebView groceryShoppingWebView = ViewBindings.findChildViewById(rootView, id);
      if (groceryShoppingWebView == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the bound view is not a ConstraintLayout.
      return new ActivityGroceryIntegratedShoppingBinding((ConstraintLayout) rootView,
          groceryShoppingWebView);
    }
    // id still holds the lookup that failed, so the message names that resource, ending in
    // id/groceryShoppingWebView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * View binding for the main grocery shopping layout: a LinearLayout root holding a WebView, a
 * FrameLayout nav bar, and a RelativeLayout with its message TextView. inflate creates the tree
 * unattached, optionally adds it to the parent, then passes it to bind. bind looks up the four
 * children by id in order and returns the binding only if all are present. Otherwise it throws
 * NullPointerException naming the first missing id.
 */
package com.taltetor.ems_grocery_shopping.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.taltetor.ems_grocery_shopping.R;

public final class ActivityGroceryShoppingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final WebView groceryShoppingWebView;

  @NonNull
  public final FrameLayout navbar;

  @NonNull
  public final RelativeLayout vendorLogin;

  @NonNull
  public final TextView vendorLoginMessage;

  @NonNull
  public static ActivityGroceryShoppingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGroceryShoppingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Adding to the parent separately keeps the returned root as this layout. A null parent with
    // attachToParent true throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_grocery_shopping, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Private, so instances come only from bind, after all four children were found.
   */
  private ActivityGroceryShoppingBinding(@NonNull LinearLayout rootView,
      @NonNull WebView groceryShoppingWebView, @NonNull FrameLayout navbar,
      @NonNull RelativeLayout vendorLogin, @NonNull TextView vendorLoginMessage) {
    this.rootView = rootView;
    this.groceryShoppingWebView = groceryShoppingWebView;
    this.navbar = navbar;
    this.vendorLogin = vendorLogin;
    this.vendorLoginMessage = vendorLoginMessage;
  }

  @NonNull
  public static ActivityGroceryShoppingBinding bind(@NonNull View rootView) {
    // A missing child view breaks out to report its resource name.
    int id;
    // Lookup order is groceryShoppingWebView, navbar, vendorLogin, vendorLoginMessage. When
    // several are missing, only the earliest is named.
    missingId: {
      id = R.id.groceryShoppingWebView;
      // findChildViewById searches the root's descendants, not the root itself. A view of the
      // wrong type for its field throws ClassCastException here instead of the missing-view error.
      WebView groceryShoppingWebView = ViewBindings.findChildViewById(rootView, id);
      if (groceryShoppingWebView == null) {
        break missingId;
      }

      id = R.id.navbar;
      FrameLayout navbar = ViewBindings.findChildViewById(rootView, id);
      if (navbar == null) {
        break missingId;
      }

      id = R.id.vendorLogin;
      RelativeLayout vendorLogin = ViewBindings.findChildViewById(rootView, id);
      if (vendorLogin == null) {
        break missingId;
      }

      id = R.id.vendorLoginMessage;
      TextView vendorLoginMessage = ViewBindings.findChildViewById(rootView, id);
      if (vendorLoginMessage == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the bound view is not a LinearLayout.
      return new ActivityGroceryShoppingBinding((LinearLayout) rootView, groceryShoppingWebView,
          navbar, vendorLogin, vendorLoginMessage);
    }
    // id holds the failed lookup's value. For example, with the WebView found but navbar absent,
    // the message ends in id/navbar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

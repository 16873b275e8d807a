/*
 * View binding for a layout whose root is the single title TextView, so the root and the title
 * field are the same view. inflate builds the layout unattached, adds it to the parent itself if
 * asked, then passes it to bind.
 */
package com.taltetor.ems_grocery_shopping.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.taltetor.ems_grocery_shopping.R;

public final class AbGroceryShoppingTitleBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView abGroceryShoppingTitle;

  @NonNull
  public static AbGroceryShoppingTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AbGroceryShoppingTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and adding afterwards keeps the returned root as the inflated
    // view rather than the parent. attachToParent true with a null parent throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.ab_grocery_shopping_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  private AbGroceryShoppingTitleBinding(@NonNull TextView rootView,
      @NonNull TextView abGroceryShoppingTitle) {
    this.rootView = rootView;
    this.abGroceryShoppingTitle = abGroceryShoppingTitle;
  }

  @NonNull
  public static AbGroceryShoppingTitleBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // There is no child lookup here. The cast throws ClassCastException if the root is not a
    // TextView.
    TextView abGroceryShoppingTitle = (TextView) rootView;

    return new AbGroceryShoppingTitleBinding((TextView) rootView, abGroceryShoppingTitle);
  }
}

/*
 * Gives typed access to the views of the send-to-delivery-partner screen. Both inflate overloads
 * build the view tree and pass its root to bind. bind looks up each required child by id and
 * either returns a binding holding all of them or throws, naming the first id it could not find.
 * The fields are set once in the private constructor and never change.
 */
package com.taltetor.ems_grocery_shopping.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.taltetor.ems_grocery_shopping.R;

public final class ActivitySendToDeliveryPartnerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout animationContainer;

  @NonNull
  public final ImageView deliveryPartnerLogo;

  @NonNull
  public final ImageView deliveryPartnerMovie;

  @NonNull
  public final TextView sendToDeliveryPartnerStatus;

  private ActivitySendToDeliveryPartnerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout animationContainer, @NonNull ImageView deliveryPartnerLogo,
      @NonNull ImageView deliveryPartnerMovie, @NonNull TextView sendToDeliveryPartnerStatus) {
    this.rootView = rootView;
    this.animationContainer = animationContainer;
    this.deliveryPartnerLogo = deliveryPartnerLogo;
    this.deliveryPartnerMovie = deliveryPartnerMovie;
    this.sendToDeliveryPartnerStatus = sendToDeliveryPartnerStatus;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySendToDeliveryPartnerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating with no parent gives a detached root, so no parent layout params are applied to
    // it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySendToDeliveryPartnerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, so attaching happens only in the check below. If
    // attachToParent is true and parent is null, the call fails at addView with a
    // NullPointerException.
    View root = inflater.inflate(R.layout.activity_send_to_delivery_partner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySendToDeliveryPartnerBinding bind(@NonNull View rootView) {
    // Falls through to the exception below with the id of the first missing view.
    int id;
    // Lookups run in field order, and id is updated before each one, so after a break it still
    // holds the id that failed. For example, if only deliveryPartnerMovie is absent, the first two
    // lookups pass and the message names that id.
    missingId: {
      id = R.id.animationContainer;
      ConstraintLayout animationContainer = ViewBindings.findChildViewById(rootView, id);
      if (animationContainer == null) {
        break missingId;
      }

      id = R.id.delivery_partner_logo;
      ImageView deliveryPartnerLogo = ViewBindings.findChildViewById(rootView, id);
      if (deliveryPartnerLogo == null) {
        break missingId;
      }

      id = R.id.deliveryPartnerMovie;
      ImageView deliveryPartnerMovie = ViewBindings.findChildViewById(rootView, id);
      if (deliveryPartnerMovie == null) {
        break missingId;
      }

      id = R.id.sendToDeliveryPartnerStatus;
      TextView sendToDeliveryPartnerStatus = ViewBindings.findChildViewById(rootView, id);
      if (sendToDeliveryPartnerStatus == null) {
        break missingId;
      }

      // The cast requires the passed view to be the layout's ConstraintLayout root; any other view
      // type throws ClassCastException.
      return new ActivitySendToDeliveryPartnerBinding((ConstraintLayout) rootView,
          animationContainer, deliveryPartnerLogo, deliveryPartnerMovie,
          sendToDeliveryPartnerStatus);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Inflates or wraps the error layout and finds its close icon, message and type views, returning a
 * binding only when all three exist. The inflate overloads inflate without attaching, optionally
 * add the view to the parent, and hand the root to bind. bind looks up iconCancel, txtMsg and
 * txtType in that order and throws at the first one missing.
 */
package com.soltatec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soltatec.R;

/**
 * Binding for activity_error: the close icon, the error type and its message.
 */
public final class ActivityErrorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView iconCancel;

  @NonNull
  public final TextView txtMsg;

  @NonNull
  public final TextView txtType;

  private ActivityErrorBinding(@NonNull LinearLayout rootView, @NonNull ImageView iconCancel,
      @NonNull TextView txtMsg, @NonNull TextView txtType) {
    this.rootView = rootView;
    this.iconCancel = iconCancel;
    this.txtMsg = txtMsg;
    this.txtType = txtType;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityErrorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout root itself, which bind needs. The
    // optional addView that follows requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_error, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityErrorBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup, so after a break it identifies exactly the view that
    // was missing.
    missingId: {
      id = R.id.iconCancel;
      ImageView iconCancel = ViewBindings.findChildViewById(rootView, id);
      if (iconCancel == null) {
        break missingId;
      }

      id = R.id.txtMsg;
      TextView txtMsg = ViewBindings.findChildViewById(rootView, id);
      if (txtMsg == null) {
        break missingId;
      }

      id = R.id.txtType;
      TextView txtType = ViewBindings.findChildViewById(rootView, id);
      if (txtType == null) {
        break missingId;
      }

      // The root is cast to LinearLayout; a layout whose root has another type fails here with
      // ClassCastException.
      return new ActivityErrorBinding((LinearLayout) rootView, iconCancel, txtMsg, txtType);
    }
    // getResourceName gives the package:type/entry form, so a missing message view is reported as
    // com.soltatec:id/txtMsg.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

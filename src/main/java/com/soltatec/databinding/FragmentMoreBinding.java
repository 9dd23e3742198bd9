/*
 * Binds the fragment_more layout: six TextViews inside a LinearLayout root. inflate creates the
 * tree and passes its root to bind, which looks up lblAbout, lblLicense, lblPermissions, lblTest,
 * lblTrash and lblWebprint in that order, stops at the first that is absent and throws with its
 * resource name; when all are present it returns them together in one binding. The fields are
 * final, so a binding never refers to views other than those found when it was built.
 */
package com.soltatec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soltatec.R;

/**
 * Binding for fragment_more: one clickable row per entry.
 */
public final class FragmentMoreBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView lblAbout;

  @NonNull
  public final TextView lblLicense;

  @NonNull
  public final TextView lblPermissions;

  @NonNull
  public final TextView lblTest;

  @NonNull
  public final TextView lblTrash;

  @NonNull
  public final TextView lblWebprint;

  private FragmentMoreBinding(@NonNull LinearLayout rootView, @NonNull TextView lblAbout,
      @NonNull TextView lblLicense, @NonNull TextView lblPermissions, @NonNull TextView lblTest,
      @NonNull TextView lblTrash, @NonNull TextView lblWebprint) {
    this.rootView = rootView;
    this.lblAbout = lblAbout;
    this.lblLicense = lblLicense;
    this.lblPermissions = lblPermissions;
    this.lblTest = lblTest;
    this.lblTrash = lblTrash;
    this.lblWebprint = lblWebprint;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMoreBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as calling the three-argument form with a null parent and attachToParent false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root itself; addView is used instead when attachToParent is
    // true, and that needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_more, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMoreBinding bind(@NonNull View rootView) {
    int id;
    // id is set before every lookup, so after a break it holds the id of the first TextView that
    // was missing, even if the ones after it exist.
    missingId: {
      id = R.id.lblAbout;
      TextView lblAbout = ViewBindings.findChildViewById(rootView, id);
      if (lblAbout == null) {
        break missingId;
      }

      id = R.id.lblLicense;
      TextView lblLicense = ViewBindings.findChildViewById(rootView, id);
      if (lblLicense == null) {
        break missingId;
      }

      id = R.id.lblPermissions;
      TextView lblPermissions = ViewBindings.findChildViewById(rootView, id);
      if (lblPermissions == null) {
        break missingId;
      }

      id = R.id.lblTest;
      TextView lblTest = ViewBindings.findChildViewById(rootView, id);
      if (lblTest == null) {
        break missingId;
      }

      id = R.id.lblTrash;
      TextView lblTrash = ViewBindings.findChildViewById(rootView, id);
      if (lblTrash == null) {
        break missingId;
      }

      id = R.id.lblWebprint;
      TextView lblWebprint = ViewBindings.findChildViewById(rootView, id);
      if (lblWebprint == null) {
        break missingId;
      }

      // Reached only when all six TextViews were found; the cast throws if the root is not a
      // LinearLayout.
      return new FragmentMoreBinding((LinearLayout) rootView, lblAbout, lblLicense, lblPermissions,
          lblTest, lblTrash, lblWebprint);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // getResourceName converts the id into a readable name for the exception message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

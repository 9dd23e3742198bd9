/*
 * Binds the activity_replacement_add_edit layout: a save button and two EditText fields, txt and
 * txtReplace, under a FrameLayout root. inflate creates the tree and passes it to bind, which
 * looks up each child by id and either returns the filled binding or throws naming the first
 * absent view. The three children are checked in the order btnSave, txt, txtReplace.
 */
package com.soltatec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.soltatec.R;

/**
 * Binding for activity_replacement_add_edit.
 */
public final class ActivityReplacementAddEditBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FloatingActionButton btnSave;

  @NonNull
  public final EditText txt;

  @NonNull
  public final EditText txtReplace;

  private ActivityReplacementAddEditBinding(@NonNull FrameLayout rootView,
      @NonNull FloatingActionButton btnSave, @NonNull EditText txt, @NonNull EditText txtReplace) {
    this.rootView = rootView;
    this.btnSave = btnSave;
    this.txt = txt;
    this.txtReplace = txtReplace;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityReplacementAddEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityReplacementAddEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false and calling addView afterwards lets a parent size the root without attaching
    // it unless attachToParent is true; a null parent with true throws.
    View root = inflater.inflate(R.layout.activity_replacement_add_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityReplacementAddEditBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block gives one exit for every failed lookup; id keeps the last id searched,
    // which is the missing one when the block is left by break.
    missingId: {
      id = R.id.btnSave;
      FloatingActionButton btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.txt;
      EditText txt = ViewBindings.findChildViewById(rootView, id);
      if (txt == null) {
        break missingId;
      }

      id = R.id.txtReplace;
      EditText txtReplace = ViewBindings.findChildViewById(rootView, id);
      if (txtReplace == null) {
        break missingId;
      }

      // Reached only when all three lookups found a view; the cast fails if the root is not a
      // FrameLayout.
      return new ActivityReplacementAddEditBinding((FrameLayout) rootView, btnSave, txt,
          txtReplace);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // getResourceName turns the numeric id into its package:type/name form for the message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

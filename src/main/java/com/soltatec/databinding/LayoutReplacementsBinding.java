/*
 * Binds the layout_replacements layout: a MaterialButton and a ListView inside a LinearLayout
 * root. inflate creates the tree and passes its root to bind, which looks up btnAddReplacement and
 * then replacementsListView and returns both in one binding, or throws naming the first that is
 * absent. The same bind applies to a layout_replacements tree that is already part of a larger
 * hierarchy.
 */
package com.soltatec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.soltatec.R;

/**
 * Binding for layout_replacements, included in activity_template_detail as tabReplacements.
 */
public final class LayoutReplacementsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnAddReplacement;

  @NonNull
  public final ListView replacementsListView;

  private LayoutReplacementsBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnAddReplacement, @NonNull ListView replacementsListView) {
    this.rootView = rootView;
    this.btnAddReplacement = btnAddReplacement;
    this.replacementsListView = replacementsListView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutReplacementsBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a detached tree, since no parent is passed and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutReplacementsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach false so bind receives this root; when attachToParent is true it is
    // then added to the parent, which must not be null.
    View root = inflater.inflate(R.layout.layout_replacements, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutReplacementsBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each of the two lookups, so a break leaves it naming the missing view.
    missingId: {
      id = R.id.btnAddReplacement;
      MaterialButton btnAddReplacement = ViewBindings.findChildViewById(rootView, id);
      if (btnAddReplacement == null) {
        break missingId;
      }

      id = R.id.replacementsListView;
      ListView replacementsListView = ViewBindings.findChildViewById(rootView, id);
      if (replacementsListView == null) {
        break missingId;
      }

      // Both children were found; a root of another type throws ClassCastException here.
      return new LayoutReplacementsBinding((LinearLayout) rootView, btnAddReplacement,
          replacementsListView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

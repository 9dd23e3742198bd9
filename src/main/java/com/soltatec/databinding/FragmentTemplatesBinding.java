/*
 * Binds the fragment_templates layout: a FrameLayout root holding an add button, a ListView and a
 * TextView for the empty state. inflate builds the tree and calls bind, which looks up btnAdd,
 * empty and listView in that order and either returns them in one binding or throws naming the
 * first absent view. Fields are final and set once in the private constructor.
 */
package com.soltatec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.soltatec.R;

/**
 * Binding for fragment_templates: the template list, its empty view and the add button.
 */
public final class FragmentTemplatesBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FloatingActionButton btnAdd;

  @NonNull
  public final TextView empty;

  @NonNull
  public final ListView listView;

  private FragmentTemplatesBinding(@NonNull FrameLayout rootView,
      @NonNull FloatingActionButton btnAdd, @NonNull TextView empty, @NonNull ListView listView) {
    this.rootView = rootView;
    this.btnAdd = btnAdd;
    this.empty = empty;
    this.listView = listView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTemplatesBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, giving a detached tree.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTemplatesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false keeps the root as the inflated view so bind searches the right
    // tree; addView follows only when attachToParent is true, with a non-null parent required.
    View root = inflater.inflate(R.layout.fragment_templates, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTemplatesBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup leaves through this block with id still set to the view that returned
    // null.
    missingId: {
      id = R.id.btnAdd;
      FloatingActionButton btnAdd = ViewBindings.findChildViewById(rootView, id);
      if (btnAdd == null) {
        break missingId;
      }

      id = R.id.empty;
      TextView empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.listView;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      // All three views exist here; a root that is not a FrameLayout throws ClassCastException.
      return new FragmentTemplatesBinding((FrameLayout) rootView, btnAdd, empty, listView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message names the missing view by its resource name rather than its numeric id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

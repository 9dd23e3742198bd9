/*
 * Inflates or wraps the FTP-import layout and binds its root FrameLayout to the floating OK
 * button, the expandable list and the progress bar. All three must be present. bind looks them up
 * in that order and throws with the resource name of the first one missing. Both inflate overloads
 * go through bind, so a binding never holds a null view.
 */
package com.soltatec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.soltatec.R;

/**
 * Binding for activity_import_template_ftp, the layout of ImportTemplateWebActivity.
 */
public final class ActivityImportTemplateFtpBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FloatingActionButton btnOk;

  @NonNull
  public final ExpandableListView listView;

  @NonNull
  public final ProgressBar progressBar;

  private ActivityImportTemplateFtpBinding(@NonNull FrameLayout rootView,
      @NonNull FloatingActionButton btnOk, @NonNull ExpandableListView listView,
      @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.btnOk = btnOk;
    this.listView = listView;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityImportTemplateFtpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityImportTemplateFtpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so bind gets the layout's root, then added to the parent only
    // when asked. That path needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_import_template_ftp, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityImportTemplateFtpBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out with id holding the view that was missing; the return inside
    // the block runs only when btnOk, listView and progressBar were all found.
    missingId: {
      id = R.id.btnOk;
      FloatingActionButton btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.listView;
      ExpandableListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // The cast requires the layout root to be a FrameLayout; any other root type throws
      // ClassCastException here.
      return new ActivityImportTemplateFtpBinding((FrameLayout) rootView, btnOk, listView,
          progressBar);
    }
    // The message carries the full resource name, such as com.soltatec:id/listView, which tells
    // which id the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

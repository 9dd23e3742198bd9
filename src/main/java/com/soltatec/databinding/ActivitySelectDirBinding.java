/*
 * Binds the activity_select_dir layout, whose LinearLayout root holds a ListView and two buttons.
 * inflate builds the tree and calls bind, which searches below the root for btnCancel, btnOk and
 * listView in that order and throws, naming the first one it cannot find. The returned binding's
 * fields stay fixed to the views found at bind time.
 */
package com.soltatec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soltatec.R;

/**
 * Binding for activity_select_dir: the file list and the cancel and ok buttons.
 */
public final class ActivitySelectDirBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnOk;

  @NonNull
  public final ListView listView;

  private ActivitySelectDirBinding(@NonNull LinearLayout rootView, @NonNull Button btnCancel,
      @NonNull Button btnOk, @NonNull ListView listView) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnOk = btnOk;
    this.listView = listView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySelectDirBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySelectDirBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is not attached during inflation; with attachToParent true it is added as the
    // parent's last child, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_select_dir, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySelectDirBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each search so that, after a break, it holds the id of the view that
    // came back null.
    missingId: {
      id = R.id.btnCancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnOk;
      Button btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.listView;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      // All three children exist at this point; a root of another type throws ClassCastException
      // here.
      return new ActivitySelectDirBinding((LinearLayout) rootView, btnCancel, btnOk, listView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The exception carries the resource name of the missing view, for example the name of btnOk
    // when only that lookup failed.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

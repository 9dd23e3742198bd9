/*
 * Binds the fragment_logs layout: three CheckBoxes, a ListView and a TextView for the empty state
 * inside a LinearLayout root. inflate builds the tree and calls bind, which looks up the five
 * children in field order and returns them in one binding, or throws with the resource name of the
 * first it cannot find. Nothing in the binding changes after construction, so it keeps pointing at
 * the views found at bind time.
 */
package com.soltatec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soltatec.R;

/**
 * Binding for fragment_logs: the three type filters over the log list and its empty view.
 */
public final class FragmentLogsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox chckbError;

  @NonNull
  public final CheckBox chckbLog;

  @NonNull
  public final CheckBox chckbSuccess;

  @NonNull
  public final TextView empty;

  @NonNull
  public final ListView listView;

  private FragmentLogsBinding(@NonNull LinearLayout rootView, @NonNull CheckBox chckbError,
      @NonNull CheckBox chckbLog, @NonNull CheckBox chckbSuccess, @NonNull TextView empty,
      @NonNull ListView listView) {
    this.rootView = rootView;
    this.chckbError = chckbError;
    this.chckbLog = chckbLog;
    this.chckbSuccess = chckbSuccess;
    this.empty = empty;
    this.listView = listView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLogsBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the result is a detached tree.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLogsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and calling addView separately keeps bind working on the
    // inflated root rather than on the parent; a true flag needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_logs, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLogsBinding bind(@NonNull View rootView) {
    int id;
    // Each of the five lookups first records its id; on a null result the break skips construction
    // and id names that view in the message below.
    missingId: {
      id = R.id.chckbError;
      CheckBox chckbError = ViewBindings.findChildViewById(rootView, id);
      if (chckbError == null) {
        break missingId;
      }

      id = R.id.chckbLog;
      CheckBox chckbLog = ViewBindings.findChildViewById(rootView, id);
      if (chckbLog == null) {
        break missingId;
      }

      id = R.id.chckbSuccess;
      CheckBox chckbSuccess = ViewBindings.findChildViewById(rootView, id);
      if (chckbSuccess == null) {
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

      // All five children were found; a root that is not a LinearLayout throws ClassCastException
      // here.
      return new FragmentLogsBinding((LinearLayout) rootView, chckbError, chckbLog, chckbSuccess,
          empty, listView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message appends the resource name of the missing id, for example that of chckbSuccess
    // when only that lookup returned null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

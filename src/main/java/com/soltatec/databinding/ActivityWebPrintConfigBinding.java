/*
 * Wraps the activity_web_print_config layout in typed final fields for its buttons, check boxes,
 * switch and text inputs. Both inflate overloads inflate R.layout.activity_web_print_config and
 * pass the root to bind, which looks up each view by id in field order. The first missing id ends
 * the search with a NullPointerException naming it, so returned bindings have every field set.
 */
package com.soltatec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.soltatec.R;

/**
 * Only bind creates instances; the constructor is private.
 */
public final class ActivityWebPrintConfigBinding implements ViewBinding {
  /**
   * Exposed through getRoot as a FrameLayout, the type bind casts the root to.
   */
  private final FrameLayout rootView;

  /**
   * Each public field is final and non-null once bind returns, since bind checks every lookup
   * before constructing.
   */
  @NonNull public final FloatingActionButton btnSave;

  @NonNull public final MaterialButton btnTestFromBrowser;

  @NonNull public final MaterialButton btnTestFromWebView;

  @NonNull public final CheckBox chckAutoRun;

  @NonNull public final CheckBox chckEnabledTemplates;

  @NonNull public final Switch swRun;

  @NonNull public final TextInputEditText txtFilter;

  @NonNull public final TextInputLayout txtInFilter;

  @NonNull public final TextInputLayout txtInPort;

  @NonNull public final TextInputEditText txtPort;

  /**
   * Argument order in bind must match this list. The MaterialButton, CheckBox, TextInputEditText
   * and TextInputLayout parameters come in same-typed pairs, so a swap within a pair compiles but
   * wires the wrong view.
   */
  private ActivityWebPrintConfigBinding(@NonNull FrameLayout rootView,
      @NonNull FloatingActionButton btnSave, @NonNull MaterialButton btnTestFromBrowser,
      @NonNull MaterialButton btnTestFromWebView, @NonNull CheckBox chckAutoRun,
      @NonNull CheckBox chckEnabledTemplates, @NonNull Switch swRun,
      @NonNull TextInputEditText txtFilter, @NonNull TextInputLayout txtInFilter,
      @NonNull TextInputLayout txtInPort, @NonNull TextInputEditText txtPort) {
    this.rootView = rootView;
    this.btnSave = btnSave;
    this.btnTestFromBrowser = btnTestFromBrowser;
    this.btnTestFromWebView = btnTestFromWebView;
    this.chckAutoRun = chckAutoRun;
    this.chckEnabledTemplates = chckEnabledTemplates;
    this.swRun = swRun;
    this.txtFilter = txtFilter;
    this.txtInFilter = txtInFilter;
    this.txtInPort = txtInPort;
    this.txtPort = txtPort;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWebPrintConfigBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWebPrintConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the layout root, not parent; attaching
    // happens separately below.
    View root = inflater.inflate(R.layout.activity_web_print_config, parent, false);
    // A true attachToParent with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWebPrintConfigBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each failed lookup breaks here with id naming the view that was absent. If btnSave and
    // btnTestFromBrowser exist but btnTestFromWebView does not, the message names
    // btnTestFromWebView, and the remaining ids are not checked.
    missingId: {
      id = R.id.btnSave;
      // A view with this id but another type throws ClassCastException on assignment rather than
      // returning null.
      FloatingActionButton btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.btnTestFromBrowser;
      MaterialButton btnTestFromBrowser = ViewBindings.findChildViewById(rootView, id);
      if (btnTestFromBrowser == null) {
        break missingId;
      }

      id = R.id.btnTestFromWebView;
      MaterialButton btnTestFromWebView = ViewBindings.findChildViewById(rootView, id);
      if (btnTestFromWebView == null) {
        break missingId;
      }

      id = R.id.chckAutoRun;
      CheckBox chckAutoRun = ViewBindings.findChildViewById(rootView, id);
      if (chckAutoRun == null) {
        break missingId;
      }

      id = R.id.chckEnabledTemplates;
      CheckBox chckEnabledTemplates = ViewBindings.findChildViewById(rootView, id);
      if (chckEnabledTemplates == null) {
        break missingId;
      }

      id = R.id.swRun;
      Switch swRun = ViewBindings.findChildViewById(rootView, id);
      if (swRun == null) {
        break missingId;
      }

      id = R.id.txtFilter;
      TextInputEditText txtFilter = ViewBindings.findChildViewById(rootView, id);
      if (txtFilter == null) {
        break missingId;
      }

      id = R.id.txtInFilter;
      TextInputLayout txtInFilter = ViewBindings.findChildViewById(rootView, id);
      if (txtInFilter == null) {
        break missingId;
      }

      id = R.id.txtInPort;
      TextInputLayout txtInPort = ViewBindings.findChildViewById(rootView, id);
      if (txtInPort == null) {
        break missingId;
      }

      id = R.id.txtPort;
      TextInputEditText txtPort = ViewBindings.findChildViewById(rootView, id);
      if (txtPort == null) {
        break missingId;
      }

      // A root that is not a FrameLayout throws ClassCastException here.
      return new ActivityWebPrintConfigBinding((FrameLayout) rootView, btnSave, btnTestFromBrowser,
          btnTestFromWebView, chckAutoRun, chckEnabledTemplates, swRun, txtFilter, txtInFilter,
          txtInPort, txtPort);
    }
    // Runs only after a break; getResourceName converts the failing numeric id into its resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

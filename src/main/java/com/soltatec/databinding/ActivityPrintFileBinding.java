/*
 * Gives typed access to the views of the activity_print_file layout. The inflate overloads build
 * the view tree and hand its root to bind, which finds each required child by id and returns a
 * binding holding all six, or throws when one is absent. bind casts the root to LinearLayout, so
 * the layout's top element must be one. Every field is final and set once in the private
 * constructor, so a binding always points at the views it was built from.
 */
package com.soltatec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.soltatec.R;

/**
 * Binding for activity_print_file; imageContainer is the parent of imageView.
 */
public final class ActivityPrintFileBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FloatingActionButton btnPrint;

  @NonNull
  public final FrameLayout imageContainer;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Spinner spinner;

  @NonNull
  public final TextView textView;

  private ActivityPrintFileBinding(@NonNull LinearLayout rootView,
      @NonNull FloatingActionButton btnPrint, @NonNull FrameLayout imageContainer,
      @NonNull ImageView imageView, @NonNull ProgressBar progressBar, @NonNull Spinner spinner,
      @NonNull TextView textView) {
    this.rootView = rootView;
    this.btnPrint = btnPrint;
    this.imageContainer = imageContainer;
    this.imageView = imageView;
    this.progressBar = progressBar;
    this.spinner = spinner;
    this.textView = textView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPrintFileBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent, so the root gets no parent layout params and
    // stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPrintFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach false so the parent, if any, only supplies layout params; the root is
    // added by hand only when asked. A true flag with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_print_file, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPrintFileBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so a null result breaks out with id still naming
    // the first missing view, in field order; the message below turns that id into its resource
    // name.
    missingId: {
      id = R.id.btnPrint;
      FloatingActionButton btnPrint = ViewBindings.findChildViewById(rootView, id);
      if (btnPrint == null) {
        break missingId;
      }

      id = R.id.imageContainer;
      FrameLayout imageContainer = ViewBindings.findChildViewById(rootView, id);
      if (imageContainer == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.spinner;
      Spinner spinner = ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails here with ClassCastException, after all six
      // children were found.
      return new ActivityPrintFileBinding((LinearLayout) rootView, btnPrint, imageContainer,
          imageView, progressBar, spinner, textView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

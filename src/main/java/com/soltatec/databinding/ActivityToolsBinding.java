/*
 * Wraps the activity_tools layout so callers reach its views through typed final fields instead of
 * repeated id lookups. Either inflate overload builds the tree from R.layout.activity_tools and
 * hands the root to bind. bind can also be called on a tree inflated elsewhere. It finds each
 * required view by id in field order and passes them all to the private constructor. The first
 * absent id stops the lookups and is reported by resource name in a NullPointerException, so a
 * returned binding has every field set. The binding only holds references into the tree, and
 * getRoot returns its top FrameLayout.
 */
package com.soltatec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.soltatec.R;

/**
 * Implements ViewBinding, whose contract is getRoot. Instances come only from bind, because the
 * constructor is private.
 */
public final class ActivityToolsBinding implements ViewBinding {
  /**
   * Top of the inflated tree. It is kept private and exposed through getRoot, which narrows the
   * type to FrameLayout.
   */
  private final FrameLayout rootView;

  @NonNull public final Button btnCalibrateZpl;

  @NonNull public final Button btnGapDetect;

  @NonNull public final Button btnInitZpl;

  @NonNull public final Button btnSend;

  @NonNull public final Button btnTest;

  @NonNull public final TextInputLayout layoutBth;

  @NonNull public final LinearLayout layoutCalibrate;

  @NonNull public final TextInputLayout layoutEth;

  @NonNull public final LinearLayout layoutGap;

  @NonNull public final LinearLayout layoutSize;

  @NonNull public final TextInputLayout layoutUsb;

  @NonNull public final RadioButton rbtnBth;

  @NonNull public final RadioButton rbtnContinuos;

  @NonNull public final RadioButton rbtnEth;

  @NonNull public final RadioButton rbtnGap;

  @NonNull public final RadioButton rbtnLabelMode;

  @NonNull public final RadioButton rbtnNoneMode;

  @NonNull public final RadioButton rbtnReceiptMode;

  @NonNull public final RadioButton rbtnUsb;

  @NonNull public final RadioGroup rgrupConn;

  @NonNull public final RadioGroup rgrupGap;

  @NonNull public final RadioGroup rgrupPrinterMode;

  @NonNull public final ScrollView scrollView;

  @NonNull public final TextInputEditText txtBth;

  /**
   * txtDpi and txtDpiLayout are looked up separately from the root, not one through the other.
   * Both ids must be present for bind to succeed, and the same holds for the other txt and
   * txtLayout pairs.
   */
  @NonNull public final TextInputEditText txtDpi;

  @NonNull public final TextInputLayout txtDpiLayout;

  @NonNull public final TextInputEditText txtGap;

  @NonNull public final TextInputLayout txtGapLayout;

  @NonNull public final TextInputEditText txtHeight;

  @NonNull public final TextInputLayout txtHeightLayout;

  @NonNull public final TextInputEditText txtIp;

  @NonNull public final TextInputEditText txtTerminal;

  @NonNull public final TextInputEditText txtUsb;

  @NonNull public final TextInputEditText txtWidth;

  @NonNull public final TextInputLayout txtWidthLayout;

  /**
   * Receives the views in the same order bind passes them. Several parameters share a type: five
   * Buttons, eight RadioButtons and eight TextInputEditTexts. Swapping two arguments of one type
   * still compiles but wires a field to the wrong view.
   */
  private ActivityToolsBinding(@NonNull FrameLayout rootView, @NonNull Button btnCalibrateZpl,
      @NonNull Button btnGapDetect, @NonNull Button btnInitZpl, @NonNull Button btnSend,
      @NonNull Button btnTest, @NonNull TextInputLayout layoutBth,
      @NonNull LinearLayout layoutCalibrate, @NonNull TextInputLayout layoutEth,
      @NonNull LinearLayout layoutGap, @NonNull LinearLayout layoutSize,
      @NonNull TextInputLayout layoutUsb, @NonNull RadioButton rbtnBth,
      @NonNull RadioButton rbtnContinuos, @NonNull RadioButton rbtnEth,
      @NonNull RadioButton rbtnGap, @NonNull RadioButton rbtnLabelMode,
      @NonNull RadioButton rbtnNoneMode, @NonNull RadioButton rbtnReceiptMode,
      @NonNull RadioButton rbtnUsb, @NonNull RadioGroup rgrupConn, @NonNull RadioGroup rgrupGap,
      @NonNull RadioGroup rgrupPrinterMode, @NonNull ScrollView scrollView,
      @NonNull TextInputEditText txtBth, @NonNull TextInputEditText txtDpi,
      @NonNull TextInputLayout txtDpiLayout, @NonNull TextInputEditText txtGap,
      @NonNull TextInputLayout txtGapLayout, @NonNull TextInputEditText txtHeight,
      @NonNull TextInputLayout txtHeightLayout, @NonNull TextInputEditText txtIp,
      @NonNull TextInputEditText txtTerminal, @NonNull TextInputEditText txtUsb,
      @NonNull TextInputEditText txtWidth, @NonNull TextInputLayout txtWidthLayout) {
    // Stores references only; no view is changed here, and each field keeps pointing into the tree
    // bind searched.
    this.rootView = rootView;
    this.btnCalibrateZpl = btnCalibrateZpl;
    this.btnGapDetect = btnGapDetect;
    this.btnInitZpl = btnInitZpl;
    this.btnSend = btnSend;
    this.btnTest = btnTest;
    this.layoutBth = layoutBth;
    this.layoutCalibrate = layoutCalibrate;
    this.layoutEth = layoutEth;
    this.layoutGap = layoutGap;
    this.layoutSize = layoutSize;
    this.layoutUsb = layoutUsb;
    this.rbtnBth = rbtnBth;
    this.rbtnContinuos = rbtnContinuos;
    this.rbtnEth = rbtnEth;
    this.rbtnGap = rbtnGap;
    this.rbtnLabelMode = rbtnLabelMode;
    this.rbtnNoneMode = rbtnNoneMode;
    this.rbtnReceiptMode = rbtnReceiptMode;
    this.rbtnUsb = rbtnUsb;
    this.rgrupConn = rgrupConn;
    this.rgrupGap = rgrupGap;
    this.rgrupPrinterMode = rgrupPrinterMode;
    this.scrollView = scrollView;
    this.txtBth = txtBth;
    this.txtDpi = txtDpi;
    this.txtDpiLayout = txtDpiLayout;
    this.txtGap = txtGap;
    this.txtGapLayout = txtGapLayout;
    this.txtHeight = txtHeight;
    this.txtHeightLayout = txtHeightLayout;
    this.txtIp = txtIp;
    this.txtTerminal = txtTerminal;
    this.txtUsb = txtUsb;
    this.txtWidth = txtWidth;
    this.txtWidthLayout = txtWidthLayout;
  }

  /**
   * Narrows ViewBinding.getRoot's View return type to FrameLayout, the type bind casts the root
   * to.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflating with no parent. The call runs inflate(inflater) -> inflate(inflater,
   * null, false) -> inflater.inflate(R.layout.activity_tools, null, false) -> bind(root), so the
   * root gets no parent to build layout params from.
   */
  @NonNull
  public static ActivityToolsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityToolsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attachToParent is true, so parent only supplies
    // layout params here. This way LayoutInflater returns the layout's own root rather than the
    // parent, and bind searches the right tree.
    View root = inflater.inflate(R.layout.activity_tools, parent, false);
    // attachToParent true needs a non-null parent; with null, parent.addView throws
    // NullPointerException after inflation has already happened.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any tree whose root holds all these ids, whether it was inflated by the overloads
   * above or elsewhere.
   */
  @NonNull
  public static ActivityToolsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block has one exit path. Each failed lookup breaks out with id still holding the
    // id that failed, and only the final return leaves from inside. For example, if
    // btnCalibrateZpl and btnGapDetect are found but btnInitZpl is not, id is R.id.btnInitZpl at
    // the break, later ids are never checked, and the exception names that resource.
    missingId: {
      // id is set before each lookup so the failure path after the block can report which one was
      // missing.
      id = R.id.btnCalibrateZpl;
      // ViewBindings.findChildViewById returns null when no view under rootView has the id. Its
      // generic result is cast on assignment, so a view of another type with this id throws
      // ClassCastException here instead of reaching the null check.
      Button btnCalibrateZpl = ViewBindings.findChildViewById(rootView, id);
      if (btnCalibrateZpl == null) {
        break missingId;
      }

      id = R.id.btnGapDetect;
      Button btnGapDetect = ViewBindings.findChildViewById(rootView, id);
      if (btnGapDetect == null) {
        break missingId;
      }

      id = R.id.btnInitZpl;
      Button btnInitZpl = ViewBindings.findChildViewById(rootView, id);
      if (btnInitZpl == null) {
        break missingId;
      }

      id = R.id.btnSend;
      Button btnSend = ViewBindings.findChildViewById(rootView, id);
      if (btnSend == null) {
        break missingId;
      }

      id = R.id.btnTest;
      Button btnTest = ViewBindings.findChildViewById(rootView, id);
      if (btnTest == null) {
        break missingId;
      }

      id = R.id.layoutBth;
      TextInputLayout layoutBth = ViewBindings.findChildViewById(rootView, id);
      if (layoutBth == null) {
        break missingId;
      }

      id = R.id.layoutCalibrate;
      LinearLayout layoutCalibrate = ViewBindings.findChildViewById(rootView, id);
      if (layoutCalibrate == null) {
        break missingId;
      }

      id = R.id.layoutEth;
      TextInputLayout layoutEth = ViewBindings.findChildViewById(rootView, id);
      if (layoutEth == null) {
        break missingId;
      }

      id = R.id.layoutGap;
      LinearLayout layoutGap = ViewBindings.findChildViewById(rootView, id);
      if (layoutGap == null) {
        break missingId;
      }

      id = R.id.layoutSize;
      LinearLayout layoutSize = ViewBindings.findChildViewById(rootView, id);
      if (layoutSize == null) {
        break missingId;
      }

      id = R.id.layoutUsb;
      TextInputLayout layoutUsb = ViewBindings.findChildViewById(rootView, id);
      if (layoutUsb == null) {
        break missingId;
      }

      id = R.id.rbtnBth;
      RadioButton rbtnBth = ViewBindings.findChildViewById(rootView, id);
      if (rbtnBth == null) {
        break missingId;
      }

      id = R.id.rbtnContinuos;
      RadioButton rbtnContinuos = ViewBindings.findChildViewById(rootView, id);
      if (rbtnContinuos == null) {
        break missingId;
      }

      id = R.id.rbtnEth;
      RadioButton rbtnEth = ViewBindings.findChildViewById(rootView, id);
      if (rbtnEth == null) {
        break missingId;
      }

      id = R.id.rbtnGap;
      RadioButton rbtnGap = ViewBindings.findChildViewById(rootView, id);
      if (rbtnGap == null) {
        break missingId;
      }

      id = R.id.rbtnLabelMode;
      RadioButton rbtnLabelMode = ViewBindings.findChildViewById(rootView, id);
      if (rbtnLabelMode == null) {
        break missingId;
      }

      id = R.id.rbtnNoneMode;
      RadioButton rbtnNoneMode = ViewBindings.findChildViewById(rootView, id);
      if (rbtnNoneMode == null) {
        break missingId;
      }

      id = R.id.rbtnReceiptMode;
      RadioButton rbtnReceiptMode = ViewBindings.findChildViewById(rootView, id);
      if (rbtnReceiptMode == null) {
        break missingId;
      }

      id = R.id.rbtnUsb;
      RadioButton rbtnUsb = ViewBindings.findChildViewById(rootView, id);
      if (rbtnUsb == null) {
        break missingId;
      }

      id = R.id.rgrupConn;
      RadioGroup rgrupConn = ViewBindings.findChildViewById(rootView, id);
      if (rgrupConn == null) {
        break missingId;
      }

      id = R.id.rgrupGap;
      RadioGroup rgrupGap = ViewBindings.findChildViewById(rootView, id);
      if (rgrupGap == null) {
        break missingId;
      }

      id = R.id.rgrupPrinterMode;
      RadioGroup rgrupPrinterMode = ViewBindings.findChildViewById(rootView, id);
      if (rgrupPrinterMode == null) {
        break missingId;
      }

      // scrollView is found by id like every other field here; only the root itself comes from the
      // parameter.
      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.txtBth;
      TextInputEditText txtBth = ViewBindings.findChildViewById(rootView, id);
      if (txtBth == null) {
        break missingId;
      }

      id = R.id.txtDpi;
      TextInputEditText txtDpi = ViewBindings.findChildViewById(rootView, id);
      if (txtDpi == null) {
        break missingId;
      }

      id = R.id.txtDpiLayout;
      TextInputLayout txtDpiLayout = ViewBindings.findChildViewById(rootView, id);
      if (txtDpiLayout == null) {
        break missingId;
      }

      id = R.id.txtGap;
      TextInputEditText txtGap = ViewBindings.findChildViewById(rootView, id);
      if (txtGap == null) {
        break missingId;
      }

      id = R.id.txtGapLayout;
      TextInputLayout txtGapLayout = ViewBindings.findChildViewById(rootView, id);
      if (txtGapLayout == null) {
        break missingId;
      }

      id = R.id.txtHeight;
      TextInputEditText txtHeight = ViewBindings.findChildViewById(rootView, id);
      if (txtHeight == null) {
        break missingId;
      }

      id = R.id.txtHeightLayout;
      TextInputLayout txtHeightLayout = ViewBindings.findChildViewById(rootView, id);
      if (txtHeightLayout == null) {
        break missingId;
      }

      id = R.id.txtIp;
      TextInputEditText txtIp = ViewBindings.findChildViewById(rootView, id);
      if (txtIp == null) {
        break missingId;
      }

      id = R.id.txtTerminal;
      TextInputEditText txtTerminal = ViewBindings.findChildViewById(rootView, id);
      if (txtTerminal == null) {
        break missingId;
      }

      id = R.id.txtUsb;
      TextInputEditText txtUsb = ViewBindings.findChildViewById(rootView, id);
      if (txtUsb == null) {
        break missingId;
      }

      id = R.id.txtWidth;
      TextInputEditText txtWidth = ViewBindings.findChildViewById(rootView, id);
      if (txtWidth == null) {
        break missingId;
      }

      id = R.id.txtWidthLayout;
      TextInputLayout txtWidthLayout = ViewBindings.findChildViewById(rootView, id);
      if (txtWidthLayout == null) {
        break missingId;
      }

      // The cast needs the root to be a FrameLayout; any other root type throws ClassCastException
      // here, after all lookups succeed.
      return new ActivityToolsBinding((FrameLayout) rootView, btnCalibrateZpl, btnGapDetect,
          btnInitZpl, btnSend, btnTest, layoutBth, layoutCalibrate, layoutEth, layoutGap,
          layoutSize, layoutUsb, rbtnBth, rbtnContinuos, rbtnEth, rbtnGap, rbtnLabelMode,
          rbtnNoneMode, rbtnReceiptMode, rbtnUsb, rgrupConn, rgrupGap, rgrupPrinterMode, scrollView,
          txtBth, txtDpi, txtDpiLayout, txtGap, txtGapLayout, txtHeight, txtHeightLayout, txtIp,
          txtTerminal, txtUsb, txtWidth, txtWidthLayout);
    }
    // Reached only by a break. The String local shares its name with the label, which Java allows
    // because labels live in their own namespace. getResourceName turns the numeric id into its
    // full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces as an exception rather than a null result, which keeps the @NonNull
    // return of bind and of both inflate overloads true.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

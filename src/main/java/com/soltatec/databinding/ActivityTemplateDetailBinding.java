/*
 * Binds the activity_template_detail layout to typed view references so callers can reach its
 * buttons, cards, images, progress bar and text views without repeated ID lookups. A caller either
 * inflates the layout through one of the two inflate methods or hands an already inflated root to
 * bind. Both inflate paths end in bind, which resolves every required child by ID, nests a
 * LayoutReplacementsBinding for the replacements tab, and passes all results to the private
 * constructor. If any ID cannot be found, bind throws instead of returning a partly filled object,
 * so every public field of a returned binding is non-null.
 */
package com.soltatec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.soltatec.R;

/**
 * Immutable holder: every field is final and set once in the constructor, so a binding keeps
 * pointing at the same view instances for as long as it is held, even if the hierarchy is later
 * changed.
 */
public final class ActivityTemplateDetailBinding implements ViewBinding {
  /**
   * The layout's top-level view, kept private and exposed through getRoot; bind casts the given
   * root to FrameLayout before storing it here.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialButton btnTest;

  @NonNull
  public final CardView cardDetails;

  @NonNull
  public final CardView cardReplacements;

  @NonNull
  public final ConstraintLayout cardViewImage;

  @NonNull
  public final ConstraintLayout cardViewMaterial;

  @NonNull
  public final ConstraintLayout cardViewPath;

  @NonNull
  public final ImageView iconPrinterConnection;

  @NonNull
  public final ImageView imageView2;

  @NonNull
  public final ImageView imageView3;

  @NonNull
  public final ImageView imageView5;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Not a raw view but a nested binding built from the view with ID tabReplacements, so that
   * subtree's own children are reached through this field rather than through fields of this
   * class.
   */
  @NonNull
  public final LayoutReplacementsBinding tabReplacements;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView textView10;

  @NonNull
  public final TextView textView22;

  @NonNull
  public final TextView textView23;

  @NonNull
  public final TextView textView27;

  @NonNull
  public final TextView textView6;

  @NonNull
  public final TextView txtDitheringType;

  @NonNull
  public final TextView txtEncoding;

  @NonNull
  public final TextView txtFile;

  @NonNull
  public final TextView txtGap;

  @NonNull
  public final TextView txtGapL;

  @NonNull
  public final TextView txtPath;

  @NonNull
  public final TextView txtPostAction;

  @NonNull
  public final TextView txtPrintDensityL;

  @NonNull
  public final TextView txtPrinterDpi;

  @NonNull
  public final TextView txtPrinterMode;

  @NonNull
  public final TextView txtPrinterModeL;

  @NonNull
  public final TextView txtPrinterName;

  @NonNull
  public final TextView txtSize;

  @NonNull
  public final TextView txtSizeL;

  @NonNull
  public final TextView txtTitle;

  @NonNull
  public final TextView txtUnZip;

  /**
   * Private so the only way to obtain an instance is bind, which guarantees that none of these
   * arguments is null before calling here.
   */
  private ActivityTemplateDetailBinding(@NonNull FrameLayout rootView, @NonNull MaterialButton btnTest,
      @NonNull CardView cardDetails, @NonNull CardView cardReplacements,
      @NonNull ConstraintLayout cardViewImage, @NonNull ConstraintLayout cardViewMaterial,
      @NonNull ConstraintLayout cardViewPath, @NonNull ImageView iconPrinterConnection,
      @NonNull ImageView imageView2, @NonNull ImageView imageView3, @NonNull ImageView imageView5,
      @NonNull ProgressBar progressBar, @NonNull LayoutReplacementsBinding tabReplacements,
      @NonNull TextView textView, @NonNull TextView textView10, @NonNull TextView textView22,
      @NonNull TextView textView23, @NonNull TextView textView27, @NonNull TextView textView6,
      @NonNull TextView txtDitheringType, @NonNull TextView txtEncoding, @NonNull TextView txtFile,
      @NonNull TextView txtGap, @NonNull TextView txtGapL, @NonNull TextView txtPath,
      @NonNull TextView txtPostAction, @NonNull TextView txtPrintDensityL,
      @NonNull TextView txtPrinterDpi, @NonNull TextView txtPrinterMode,
      @NonNull TextView txtPrinterModeL, @NonNull TextView txtPrinterName,
      @NonNull TextView txtSize, @NonNull TextView txtSizeL, @NonNull TextView txtTitle,
      @NonNull TextView txtUnZip) {
    this.rootView = rootView;
    this.btnTest = btnTest;
    this.cardDetails = cardDetails;
    this.cardReplacements = cardReplacements;
    this.cardViewImage = cardViewImage;
    this.cardViewMaterial = cardViewMaterial;
    this.cardViewPath = cardViewPath;
    this.iconPrinterConnection = iconPrinterConnection;
    this.imageView2 = imageView2;
    this.imageView3 = imageView3;
    this.imageView5 = imageView5;
    this.progressBar = progressBar;
    this.tabReplacements = tabReplacements;
    this.textView = textView;
    this.textView10 = textView10;
    this.textView22 = textView22;
    this.textView23 = textView23;
    this.textView27 = textView27;
    this.textView6 = textView6;
    this.txtDitheringType = txtDitheringType;
    this.txtEncoding = txtEncoding;
    this.txtFile = txtFile;
    this.txtGap = txtGap;
    this.txtGapL = txtGapL;
    this.txtPath = txtPath;
    this.txtPostAction = txtPostAction;
    this.txtPrintDensityL = txtPrintDensityL;
    this.txtPrinterDpi = txtPrinterDpi;
    this.txtPrinterMode = txtPrinterMode;
    this.txtPrinterModeL = txtPrinterModeL;
    this.txtPrinterName = txtPrinterName;
    this.txtSize = txtSize;
    this.txtSizeL = txtSizeL;
    this.txtTitle = txtTitle;
    this.txtUnZip = txtUnZip;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Returns the same view that was passed to bind, which is the view an activity would typically
    // pass to setContentView.
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so the root element's layout parameters are not
   * resolved against any container; suited to an activity that sets the result as its content
   * view.
   */
  @NonNull
  public static ActivityTemplateDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTemplateDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false for attachToRoot: with true, LayoutInflater would return the parent
    // instead of the new root, and bind would then search and cast the wrong view. Attaching is
    // done by hand below so the inflated root is what gets bound.
    View root = inflater.inflate(R.layout.activity_template_detail, parent, false);
    // The parent is only dereferenced when attachToParent is true; calling with a null parent and
    // true fails here with a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves each required child in a fixed order and stops at the first one that is absent,
   * reporting that ID; no binding is created unless every lookup succeeds.
   */
  @NonNull
  public static ActivityTemplateDetailBinding bind(@NonNull View rootView) {
    // Holds the ID currently being looked up, so after a break out of the block below it still
    // names the view that was missing.
    int id;
    // Labeled block used as a goto: each failed lookup breaks out of it, skipping the return and
    // falling through to the throw after the block.
    missingId: {
      id = R.id.btnTest;
      // The lookup result is assigned to a typed local, so a view that exists under this ID but
      // has a different class fails with a ClassCastException rather than being reported as
      // missing.
      MaterialButton btnTest = ViewBindings.findChildViewById(rootView, id);
      if (btnTest == null) {
        break missingId;
      }

      id = R.id.cardDetails;
      CardView cardDetails = ViewBindings.findChildViewById(rootView, id);
      if (cardDetails == null) {
        break missingId;
      }

      id = R.id.cardReplacements;
      CardView cardReplacements = ViewBindings.findChildViewById(rootView, id);
      if (cardReplacements == null) {
        break missingId;
      }

      id = R.id.cardViewImage;
      ConstraintLayout cardViewImage = ViewBindings.findChildViewById(rootView, id);
      if (cardViewImage == null) {
        break missingId;
      }

      id = R.id.cardViewMaterial;
      ConstraintLayout cardViewMaterial = ViewBindings.findChildViewById(rootView, id);
      if (cardViewMaterial == null) {
        break missingId;
      }

      id = R.id.cardViewPath;
      ConstraintLayout cardViewPath = ViewBindings.findChildViewById(rootView, id);
      if (cardViewPath == null) {
        break missingId;
      }

      id = R.id.iconPrinterConnection;
      ImageView iconPrinterConnection = ViewBindings.findChildViewById(rootView, id);
      if (iconPrinterConnection == null) {
        break missingId;
      }

      id = R.id.imageView2;
      ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
      if (imageView2 == null) {
        break missingId;
      }

      id = R.id.imageView3;
      ImageView imageView3 = ViewBindings.findChildViewById(rootView, id);
      if (imageView3 == null) {
        break missingId;
      }

      id = R.id.imageView5;
      ImageView imageView5 = ViewBindings.findChildViewById(rootView, id);
      if (imageView5 == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tabReplacements;
      // Kept as a plain View because only its presence is checked here; its typed children are
      // resolved by the nested binding on the next step.
      View tabReplacements = ViewBindings.findChildViewById(rootView, id);
      if (tabReplacements == null) {
        break missingId;
      }
      // Built before the remaining text views are looked up, so a missing tabReplacements view
      // stops the search early and is reported instead of any later ID.
      LayoutReplacementsBinding binding_tabReplacements = LayoutReplacementsBinding.bind(tabReplacements);

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.textView10;
      TextView textView10 = ViewBindings.findChildViewById(rootView, id);
      if (textView10 == null) {
        break missingId;
      }

      id = R.id.textView22;
      TextView textView22 = ViewBindings.findChildViewById(rootView, id);
      if (textView22 == null) {
        break missingId;
      }

      id = R.id.textView23;
      TextView textView23 = ViewBindings.findChildViewById(rootView, id);
      if (textView23 == null) {
        break missingId;
      }

      id = R.id.textView27;
      TextView textView27 = ViewBindings.findChildViewById(rootView, id);
      if (textView27 == null) {
        break missingId;
      }

      id = R.id.textView6;
      TextView textView6 = ViewBindings.findChildViewById(rootView, id);
      if (textView6 == null) {
        break missingId;
      }

      id = R.id.txtDitheringType;
      TextView txtDitheringType = ViewBindings.findChildViewById(rootView, id);
      if (txtDitheringType == null) {
        break missingId;
      }

      id = R.id.txtEncoding;
      TextView txtEncoding = ViewBindings.findChildViewById(rootView, id);
      if (txtEncoding == null) {
        break missingId;
      }

      id = R.id.txtFile;
      TextView txtFile = ViewBindings.findChildViewById(rootView, id);
      if (txtFile == null) {
        break missingId;
      }

      id = R.id.txtGap;
      TextView txtGap = ViewBindings.findChildViewById(rootView, id);
      if (txtGap == null) {
        break missingId;
      }

      id = R.id.txtGapL;
      TextView txtGapL = ViewBindings.findChildViewById(rootView, id);
      if (txtGapL == null) {
        break missingId;
      }

      id = R.id.txtPath;
      TextView txtPath = ViewBindings.findChildViewById(rootView, id);
      if (txtPath == null) {
        break missingId;
      }

      id = R.id.txtPostAction;
      TextView txtPostAction = ViewBindings.findChildViewById(rootView, id);
      if (txtPostAction == null) {
        break missingId;
      }

      id = R.id.txtPrintDensityL;
      TextView txtPrintDensityL = ViewBindings.findChildViewById(rootView, id);
      if (txtPrintDensityL == null) {
        break missingId;
      }

      id = R.id.txtPrinterDpi;
      TextView txtPrinterDpi = ViewBindings.findChildViewById(rootView, id);
      if (txtPrinterDpi == null) {
        break missingId;
      }

      id = R.id.txtPrinterMode;
      TextView txtPrinterMode = ViewBindings.findChildViewById(rootView, id);
      if (txtPrinterMode == null) {
        break missingId;
      }

      id = R.id.txtPrinterModeL;
      TextView txtPrinterModeL = ViewBindings.findChildViewById(rootView, id);
      if (txtPrinterModeL == null) {
        break missingId;
      }

      id = R.id.txtPrinterName;
      TextView txtPrinterName = ViewBindings.findChildViewById(rootView, id);
      if (txtPrinterName == null) {
        break missingId;
      }

      id = R.id.txtSize;
      TextView txtSize = ViewBindings.findChildViewById(rootView, id);
      if (txtSize == null) {
        break missingId;
      }

      id = R.id.txtSizeL;
      TextView txtSizeL = ViewBindings.findChildViewById(rootView, id);
      if (txtSizeL == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      // Final required lookup; reaching the return below means all thirty-four child references
      // are non-null.
      id = R.id.txtUnZip;
      TextView txtUnZip = ViewBindings.findChildViewById(rootView, id);
      if (txtUnZip == null) {
        break missingId;
      }

      // The cast requires the layout root to be a FrameLayout; any other root type throws a
      // ClassCastException here even though all children were found.
      return new ActivityTemplateDetailBinding((FrameLayout) rootView, btnTest, cardDetails,
          cardReplacements, cardViewImage, cardViewMaterial, cardViewPath, iconPrinterConnection,
          imageView2, imageView3, imageView5, progressBar, binding_tabReplacements, textView,
          textView10, textView22, textView23, textView27, textView6, txtDitheringType, txtEncoding,
          txtFile, txtGap, txtGapL, txtPath, txtPostAction, txtPrintDensityL, txtPrinterDpi,
          txtPrinterMode, txtPrinterModeL, txtPrinterName, txtSize, txtSizeL, txtTitle, txtUnZip);
    }
    // Only reached after a break, with id set to the lookup that failed; getResourceName turns the
    // numeric ID into its package:type/name form so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown instead of returning null so callers never have to null-check the binding; the
    // message names exactly one missing view, the first one in lookup order.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

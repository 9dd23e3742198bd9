/*
 * Gives typed access to the views of the activity_template_form layout. A caller either calls
 * inflate, which builds the layout from its resource and then calls bind, or calls bind directly
 * on a view tree built elsewhere. bind looks up each required view id in a fixed order. Only if
 * all are found does it pass them to the private constructor, which stores them in public final
 * fields next to the root. The first id that cannot be found stops the lookup and raises a
 * NullPointerException naming that id, so a binding that is returned has every field set.
 */
package com.soltatec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.soltatec.R;

/**
 * Instances exist only through bind, since the constructor is private. Each instance is immutable
 * once built and ties one root view to the views found under it.
 */
public final class ActivityTemplateFormBinding implements ViewBinding {
    /**
     * The view passed to bind, cast to FrameLayout. getRoot returns it, so the whole tree stays
     * reachable from this field.
     */
    @NonNull
    private final FrameLayout rootView;

    /**
     * Like every public view field below, this is set once by the constructor from the lookup of
     * the matching R.id constant in bind, and it is never reassigned.
     */
    @NonNull
    public final Button btnAdvancedConf;

    @NonNull
    public final FloatingActionButton btnSave;

    @NonNull
    public final CheckBox chckLanShared;

    @NonNull
    public final CheckBox chckUnzip;

    @NonNull
    public final LinearLayout layoutAdvancedConf;

    @NonNull
    public final TextInputLayout layoutBth;

    @NonNull
    public final TextInputLayout layoutEth;

    @NonNull
    public final LinearLayout layoutGap;

    @NonNull
    public final LinearLayout layoutSize;

    @NonNull
    public final TextInputLayout layoutUsb;

    @NonNull
    public final TextView lblLanShared;

    @NonNull
    public final LinearLayout linearLayoutAutoPrint;

    @NonNull
    public final RadioButton rbtnBlackAndWhite;

    @NonNull
    public final RadioButton rbtnBth;

    @NonNull
    public final RadioButton rbtnContinuos;

    @NonNull
    public final RadioButton rbtnDelete;

    @NonNull
    public final RadioButton rbtnDithering;

    @NonNull
    public final RadioButton rbtnEth;

    @NonNull
    public final RadioButton rbtnGap;

    @NonNull
    public final RadioButton rbtnLabelMode;

    @NonNull
    public final RadioButton rbtnNoneMode;

    @NonNull
    public final RadioButton rbtnPostChangeExt;

    @NonNull
    public final RadioButton rbtnReceiptMode;

    @NonNull
    public final RadioButton rbtnUsb;

    /**
     * The RadioGroup fields are looked up separately from the RadioButton fields. bind does not
     * check which group a button sits in, so that relation comes from the layout resource alone.
     */
    @NonNull
    public final RadioGroup rgrupConn;

    @NonNull
    public final RadioGroup rgrupDitheringType;

    @NonNull
    public final RadioGroup rgrupGap;

    @NonNull
    public final RadioGroup rgrupPostFileAction;

    @NonNull
    public final RadioGroup rgrupPrinterMode;

    /**
     * Text read through this field or the other TextInputEditText fields comes straight from the
     * live views. The binding keeps no copy of form values, so a later read returns whatever the
     * view holds at that moment.
     */
    @NonNull
    public final TextInputEditText txtBth;

    @NonNull
    public final TextInputEditText txtDpi;

    /**
     * Each TextInputLayout field ending in Layout has its own id and its own lookup, separate from
     * the TextInputEditText with a similar name. If either id is absent from the layout, bind
     * fails on that one.
     */
    @NonNull
    public final TextInputLayout txtDpiLayout;

    @NonNull
    public final TextInputEditText txtEnc;

    @NonNull
    public final TextInputEditText txtGap;

    @NonNull
    public final TextInputLayout txtGapLayout;

    @NonNull
    public final TextInputEditText txtHeight;

    @NonNull
    public final TextInputLayout txtHeightLayout;

    @NonNull
    public final TextInputEditText txtIp;

    /**
     * Typed as a plain TextView, unlike the TextInputEditText fields around it, so callers get
     * only TextView methods through this field.
     */
    @NonNull
    public final TextView txtListenPort;

    @NonNull
    public final TextInputEditText txtLookFileExt;

    @NonNull
    public final TextInputEditText txtLookFileName;

    @NonNull
    public final TextInputEditText txtName;

    @NonNull
    public final TextInputEditText txtPath;

    @NonNull
    public final TextInputEditText txtPostChangeExt;

    @NonNull
    public final TextInputEditText txtPrefix;

    @NonNull
    public final TextInputEditText txtSuffix;

    @NonNull
    public final TextInputEditText txtUsb;

    @NonNull
    public final TextInputEditText txtWidth;

    @NonNull
    public final TextInputLayout txtWidthLayout;

    private ActivityTemplateFormBinding(@NonNull FrameLayout rootView, @NonNull Button btnAdvancedConf,
            @NonNull FloatingActionButton btnSave, @NonNull CheckBox chckLanShared,
            @NonNull CheckBox chckUnzip, @NonNull LinearLayout layoutAdvancedConf,
            @NonNull TextInputLayout layoutBth, @NonNull TextInputLayout layoutEth,
            @NonNull LinearLayout layoutGap, @NonNull LinearLayout layoutSize,
            @NonNull TextInputLayout layoutUsb, @NonNull TextView lblLanShared,
            @NonNull LinearLayout linearLayoutAutoPrint, @NonNull RadioButton rbtnBlackAndWhite,
            @NonNull RadioButton rbtnBth, @NonNull RadioButton rbtnContinuos,
            @NonNull RadioButton rbtnDelete, @NonNull RadioButton rbtnDithering,
            @NonNull RadioButton rbtnEth, @NonNull RadioButton rbtnGap,
            @NonNull RadioButton rbtnLabelMode, @NonNull RadioButton rbtnNoneMode,
            @NonNull RadioButton rbtnPostChangeExt, @NonNull RadioButton rbtnReceiptMode,
            @NonNull RadioButton rbtnUsb, @NonNull RadioGroup rgrupConn,
            @NonNull RadioGroup rgrupDitheringType, @NonNull RadioGroup rgrupGap,
            @NonNull RadioGroup rgrupPostFileAction, @NonNull RadioGroup rgrupPrinterMode,
            @NonNull TextInputEditText txtBth, @NonNull TextInputEditText txtDpi,
            @NonNull TextInputLayout txtDpiLayout, @NonNull TextInputEditText txtEnc,
            @NonNull TextInputEditText txtGap, @NonNull TextInputLayout txtGapLayout,
            @NonNull TextInputEditText txtHeight, @NonNull TextInputLayout txtHeightLayout,
            @NonNull TextInputEditText txtIp, @NonNull TextView txtListenPort,
            @NonNull TextInputEditText txtLookFileExt, @NonNull TextInputEditText txtLookFileName,
            @NonNull TextInputEditText txtName, @NonNull TextInputEditText txtPath,
            @NonNull TextInputEditText txtPostChangeExt, @NonNull TextInputEditText txtPrefix,
            @NonNull TextInputEditText txtSuffix, @NonNull TextInputEditText txtUsb,
            @NonNull TextInputEditText txtWidth, @NonNull TextInputLayout txtWidthLayout) {
        // Plain field stores with no checks. The constructor relies on bind to have validated
        // every argument.
        this.rootView = rootView;
        this.btnAdvancedConf = btnAdvancedConf;
        this.btnSave = btnSave;
        this.chckLanShared = chckLanShared;
        this.chckUnzip = chckUnzip;
        this.layoutAdvancedConf = layoutAdvancedConf;
        this.layoutBth = layoutBth;
        this.layoutEth = layoutEth;
        this.layoutGap = layoutGap;
        this.layoutSize = layoutSize;
        this.layoutUsb = layoutUsb;
        this.lblLanShared = lblLanShared;
        this.linearLayoutAutoPrint = linearLayoutAutoPrint;
        this.rbtnBlackAndWhite = rbtnBlackAndWhite;
        this.rbtnBth = rbtnBth;
        this.rbtnContinuos = rbtnContinuos;
        this.rbtnDelete = rbtnDelete;
        this.rbtnDithering = rbtnDithering;
        this.rbtnEth = rbtnEth;
        this.rbtnGap = rbtnGap;
        this.rbtnLabelMode = rbtnLabelMode;
        this.rbtnNoneMode = rbtnNoneMode;
        this.rbtnPostChangeExt = rbtnPostChangeExt;
        this.rbtnReceiptMode = rbtnReceiptMode;
        this.rbtnUsb = rbtnUsb;
        this.rgrupConn = rgrupConn;
        this.rgrupDitheringType = rgrupDitheringType;
        this.rgrupGap = rgrupGap;
        this.rgrupPostFileAction = rgrupPostFileAction;
        this.rgrupPrinterMode = rgrupPrinterMode;
        this.txtBth = txtBth;
        this.txtDpi = txtDpi;
        this.txtDpiLayout = txtDpiLayout;
        this.txtEnc = txtEnc;
        this.txtGap = txtGap;
        this.txtGapLayout = txtGapLayout;
        this.txtHeight = txtHeight;
        this.txtHeightLayout = txtHeightLayout;
        this.txtIp = txtIp;
        this.txtListenPort = txtListenPort;
        this.txtLookFileExt = txtLookFileExt;
        this.txtLookFileName = txtLookFileName;
        this.txtName = txtName;
        this.txtPath = txtPath;
        this.txtPostChangeExt = txtPostChangeExt;
        this.txtPrefix = txtPrefix;
        this.txtSuffix = txtSuffix;
        this.txtUsb = txtUsb;
        this.txtWidth = txtWidth;
        this.txtWidthLayout = txtWidthLayout;
    }

    /**
     * Satisfies ViewBinding by returning the stored root, narrowed to FrameLayout so callers need
     * no cast.
     */
    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Shorthand for inflating with no parent and no attachment. The new tree is unattached, so the
     * caller must place getRoot somewhere itself, for example with Activity.setContentView.
     */
    @NonNull
    public static ActivityTemplateFormBinding inflate(@NonNull LayoutInflater inflater) {
        // Passing null together with false skips the addView branch, so no parent is needed on
        // this path.
        return inflate(inflater, null, false);
    }

    /**
     * Inflates the layout and binds it. When attachToParent is true, parent must be non-null,
     * because addView is then called on it.
     */
    @NonNull
    public static ActivityTemplateFormBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Always passes false for attachToRoot, so inflate returns the layout's own root rather
        // than parent. parent is still given so that LayoutInflater can build the root's layout
        // parameters against it.
        View root = inflater.inflate(R.layout.activity_template_form, parent, false);
        // Attachment is done by hand after inflation, so the view added to parent is the same root
        // that bind then receives.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind may throw if the inflated tree lacks a required id. In that case, when
        // attachToParent was true, the root has already been added to parent.
        return bind(root);
    }

    /**
     * Also usable on a view tree built elsewhere. rootView must be a FrameLayout, or the cast in
     * the final constructor call throws ClassCastException, and that happens only after all
     * lookups have succeeded.
     */
    @NonNull
    public static ActivityTemplateFormBinding bind(@NonNull View rootView) {
        // Holds the id of the lookup in progress. It is read after the labelled block only when a
        // lookup failed, so at that point it is the first missing id.
        int id;
        // A labelled block lets every failed lookup jump to the shared error path with one break,
        // with no flag or nested ifs. Control can leave the block only by a break or by the return
        // at its end.
        missingId: {
            // Every step follows the same pattern: assign id, look it up, then break on null.
            // Setting id before the lookup is what makes the error message name the view that was
            // not found.
            id = R.id.btnAdvancedConf;
            // findChildViewById returns the matching view as the declared local type, or null when
            // no view with that id is found under rootView. A view of an unrelated class would
            // throw ClassCastException at this assignment rather than reach the null check.
            Button btnAdvancedConf = ViewBindings.findChildViewById(rootView, id);
            // Lookups run in the order written and stop at the first null. For example, if both
            // btnAdvancedConf and btnSave are absent, the block ends here, the message names
            // btnAdvancedConf, and btnSave is never searched.
            if (btnAdvancedConf == null) {
                break missingId;
            }

            id = R.id.btnSave;
            FloatingActionButton btnSave = ViewBindings.findChildViewById(rootView, id);
            if (btnSave == null) {
                break missingId;
            }

            id = R.id.chckLanShared;
            CheckBox chckLanShared = ViewBindings.findChildViewById(rootView, id);
            if (chckLanShared == null) {
                break missingId;
            }

            id = R.id.chckUnzip;
            CheckBox chckUnzip = ViewBindings.findChildViewById(rootView, id);
            if (chckUnzip == null) {
                break missingId;
            }

            id = R.id.layoutAdvancedConf;
            LinearLayout layoutAdvancedConf = ViewBindings.findChildViewById(rootView, id);
            if (layoutAdvancedConf == null) {
                break missingId;
            }

            id = R.id.layoutBth;
            TextInputLayout layoutBth = ViewBindings.findChildViewById(rootView, id);
            if (layoutBth == null) {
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

            id = R.id.lblLanShared;
            TextView lblLanShared = ViewBindings.findChildViewById(rootView, id);
            if (lblLanShared == null) {
                break missingId;
            }

            id = R.id.linearLayoutAutoPrint;
            LinearLayout linearLayoutAutoPrint = ViewBindings.findChildViewById(rootView, id);
            if (linearLayoutAutoPrint == null) {
                break missingId;
            }

            id = R.id.rbtnBlackAndWhite;
            RadioButton rbtnBlackAndWhite = ViewBindings.findChildViewById(rootView, id);
            if (rbtnBlackAndWhite == null) {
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

            id = R.id.rbtnDelete;
            RadioButton rbtnDelete = ViewBindings.findChildViewById(rootView, id);
            if (rbtnDelete == null) {
                break missingId;
            }

            id = R.id.rbtnDithering;
            RadioButton rbtnDithering = ViewBindings.findChildViewById(rootView, id);
            if (rbtnDithering == null) {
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

            id = R.id.rbtnPostChangeExt;
            RadioButton rbtnPostChangeExt = ViewBindings.findChildViewById(rootView, id);
            if (rbtnPostChangeExt == null) {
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

            // Groups are found the same way as any other view. Finding a RadioGroup does not
            // replace finding its buttons, since each RadioButton has its own required lookup
            // above.
            id = R.id.rgrupConn;
            RadioGroup rgrupConn = ViewBindings.findChildViewById(rootView, id);
            if (rgrupConn == null) {
                break missingId;
            }

            id = R.id.rgrupDitheringType;
            RadioGroup rgrupDitheringType = ViewBindings.findChildViewById(rootView, id);
            if (rgrupDitheringType == null) {
                break missingId;
            }

            id = R.id.rgrupGap;
            RadioGroup rgrupGap = ViewBindings.findChildViewById(rootView, id);
            if (rgrupGap == null) {
                break missingId;
            }

            id = R.id.rgrupPostFileAction;
            RadioGroup rgrupPostFileAction = ViewBindings.findChildViewById(rootView, id);
            if (rgrupPostFileAction == null) {
                break missingId;
            }

            id = R.id.rgrupPrinterMode;
            RadioGroup rgrupPrinterMode = ViewBindings.findChildViewById(rootView, id);
            if (rgrupPrinterMode == null) {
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

            // For dpi, gap, height and width, both a TextInputEditText and a TextInputLayout are
            // required. Losing either one from the layout makes bind fail at that lookup.
            id = R.id.txtDpiLayout;
            TextInputLayout txtDpiLayout = ViewBindings.findChildViewById(rootView, id);
            if (txtDpiLayout == null) {
                break missingId;
            }

            id = R.id.txtEnc;
            TextInputEditText txtEnc = ViewBindings.findChildViewById(rootView, id);
            if (txtEnc == null) {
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

            // Looked up as a TextView to match the field type, so any view class that extends
            // TextView would also pass this step.
            id = R.id.txtListenPort;
            TextView txtListenPort = ViewBindings.findChildViewById(rootView, id);
            if (txtListenPort == null) {
                break missingId;
            }

            id = R.id.txtLookFileExt;
            TextInputEditText txtLookFileExt = ViewBindings.findChildViewById(rootView, id);
            if (txtLookFileExt == null) {
                break missingId;
            }

            id = R.id.txtLookFileName;
            TextInputEditText txtLookFileName = ViewBindings.findChildViewById(rootView, id);
            if (txtLookFileName == null) {
                break missingId;
            }

            id = R.id.txtName;
            TextInputEditText txtName = ViewBindings.findChildViewById(rootView, id);
            if (txtName == null) {
                break missingId;
            }

            id = R.id.txtPath;
            TextInputEditText txtPath = ViewBindings.findChildViewById(rootView, id);
            if (txtPath == null) {
                break missingId;
            }

            id = R.id.txtPostChangeExt;
            TextInputEditText txtPostChangeExt = ViewBindings.findChildViewById(rootView, id);
            if (txtPostChangeExt == null) {
                break missingId;
            }

            id = R.id.txtPrefix;
            TextInputEditText txtPrefix = ViewBindings.findChildViewById(rootView, id);
            if (txtPrefix == null) {
                break missingId;
            }

            id = R.id.txtSuffix;
            TextInputEditText txtSuffix = ViewBindings.findChildViewById(rootView, id);
            if (txtSuffix == null) {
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

            // The last lookup. Once it succeeds, every one of the 49 required views has been found
            // and the block reaches its return.
            id = R.id.txtWidthLayout;
            TextInputLayout txtWidthLayout = ViewBindings.findChildViewById(rootView, id);
            if (txtWidthLayout == null) {
                break missingId;
            }

            // The root is cast here and not checked earlier. The arguments follow the
            // constructor's parameter order one for one.
            return new ActivityTemplateFormBinding((FrameLayout) rootView, btnAdvancedConf, btnSave,
                    chckLanShared, chckUnzip, layoutAdvancedConf, layoutBth, layoutEth, layoutGap,
                    layoutSize, layoutUsb, lblLanShared, linearLayoutAutoPrint, rbtnBlackAndWhite,
                    rbtnBth, rbtnContinuos, rbtnDelete, rbtnDithering, rbtnEth, rbtnGap,
                    rbtnLabelMode, rbtnNoneMode, rbtnPostChangeExt, rbtnReceiptMode, rbtnUsb,
                    rgrupConn, rgrupDitheringType, rgrupGap, rgrupPostFileAction, rgrupPrinterMode,
                    txtBth, txtDpi, txtDpiLayout, txtEnc, txtGap, txtGapLayout, txtHeight,
                    txtHeightLayout, txtIp, txtListenPort, txtLookFileExt, txtLookFileName, txtName,
                    txtPath, txtPostChangeExt, txtPrefix, txtSuffix, txtUsb, txtWidth,
                    txtWidthLayout);
        }
        // Reached only by a break. getResourceName turns the numeric id into its resource name in
        // package:type/entry form, so the message shows a readable view id rather than a number.
        String missingId = rootView.getResources().getResourceName(id);
        // Nothing here catches the exception, so a layout without a required view surfaces as a
        // NullPointerException in the caller of bind, or of either inflate overload.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

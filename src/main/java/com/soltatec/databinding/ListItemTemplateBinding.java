/*
 * Gives typed access to the views of the list_item_template layout, so callers use fields instead
 * of looking views up by id. Both inflate methods create the layout and then call bind, and bind
 * can also wrap a view that is already inflated. bind finds ten views by id under the root, in a
 * fixed order, and passes them with the root to the private constructor. A binding is only built
 * once every lookup has succeeded, so none of its fields is null, and since they are final one
 * binding stays tied to one inflated copy of the layout.
 */
package com.soltatec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soltatec.R;

public final class ListItemTemplateBinding implements ViewBinding {
    /**
     * Private, and returned by getRoot already typed as LinearLayout, so callers need no cast.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView iconCenter;

    @NonNull
    public final ImageView iconFooter;

    @NonNull
    public final LinearLayout layoutPath;

    @NonNull
    public final LinearLayout layoutPrinter;

    @NonNull
    public final LinearLayout layoutTitle;

    @NonNull
    public final Switch sw;

    @NonNull
    public final TextView txtCenter;

    @NonNull
    public final TextView txtFooter;

    @NonNull
    public final TextView txtName;

    @NonNull
    public final TextView txtSize;

    /**
     * Private, so instances come only from bind, which supplies only views it has found.
     */
    private ListItemTemplateBinding(@NonNull LinearLayout rootView, @NonNull ImageView iconCenter,
            @NonNull ImageView iconFooter, @NonNull LinearLayout layoutPath,
            @NonNull LinearLayout layoutPrinter, @NonNull LinearLayout layoutTitle,
            @NonNull Switch sw, @NonNull TextView txtCenter, @NonNull TextView txtFooter,
            @NonNull TextView txtName, @NonNull TextView txtSize) {
        this.rootView = rootView;
        this.iconCenter = iconCenter;
        this.iconFooter = iconFooter;
        this.layoutPath = layoutPath;
        this.layoutPrinter = layoutPrinter;
        this.layoutTitle = layoutTitle;
        this.sw = sw;
        this.txtCenter = txtCenter;
        this.txtFooter = txtFooter;
        this.txtName = txtName;
        this.txtSize = txtSize;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ListItemTemplateBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent, root attributes that depend on a parent are not applied, and the
        // view is left unattached for the caller to add.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ListItemTemplateBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here, because with true LayoutInflater returns the parent
        // rather than the new root, and bind needs the new root. Passing parent still lets the
        // root's layout params be built for that parent.
        View root = inflater.inflate(R.layout.list_item_template, parent, false);
        // When attachToParent is true, parent must be non-null, since addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ListItemTemplateBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        // The first view not found ends the block, and later views are not looked up. For example,
        // if both sw and txtCenter are missing, the message names sw, because sw is checked before
        // txtCenter.
        missingId: {
            id = R.id.iconCenter;
            ImageView iconCenter = ViewBindings.findChildViewById(rootView, id);
            if (iconCenter == null) {
                break missingId;
            }

            id = R.id.iconFooter;
            ImageView iconFooter = ViewBindings.findChildViewById(rootView, id);
            if (iconFooter == null) {
                break missingId;
            }

            id = R.id.layoutPath;
            LinearLayout layoutPath = ViewBindings.findChildViewById(rootView, id);
            if (layoutPath == null) {
                break missingId;
            }

            id = R.id.layoutPrinter;
            LinearLayout layoutPrinter = ViewBindings.findChildViewById(rootView, id);
            if (layoutPrinter == null) {
                break missingId;
            }

            id = R.id.layoutTitle;
            LinearLayout layoutTitle = ViewBindings.findChildViewById(rootView, id);
            if (layoutTitle == null) {
                break missingId;
            }

            id = R.id.sw;
            Switch sw = ViewBindings.findChildViewById(rootView, id);
            if (sw == null) {
                break missingId;
            }

            id = R.id.txtCenter;
            TextView txtCenter = ViewBindings.findChildViewById(rootView, id);
            if (txtCenter == null) {
                break missingId;
            }

            id = R.id.txtFooter;
            TextView txtFooter = ViewBindings.findChildViewById(rootView, id);
            if (txtFooter == null) {
                break missingId;
            }

            id = R.id.txtName;
            TextView txtName = ViewBindings.findChildViewById(rootView, id);
            if (txtName == null) {
                break missingId;
            }

            id = R.id.txtSize;
            TextView txtSize = ViewBindings.findChildViewById(rootView, id);
            if (txtSize == null) {
                break missingId;
            }

            // Reached only when all ten lookups succeeded; the cast throws ClassCastException if
            // rootView is not a LinearLayout.
            return new ListItemTemplateBinding((LinearLayout) rootView, iconCenter, iconFooter,
                    layoutPath, layoutPrinter, layoutTitle, sw, txtCenter, txtFooter, txtName,
                    txtSize);
        }
        // id still holds the id whose lookup failed. Its resource name ties the message to the
        // layout entry, for example "com.soltatec:id/sw".
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing rather than returning null means a caller never receives a binding with some
        // views unset.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

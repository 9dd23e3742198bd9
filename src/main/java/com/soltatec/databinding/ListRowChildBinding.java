/*
 * Gives typed access to four views of the list_row_child layout, whose root is a RelativeLayout: a
 * check box, an icon, a linear layout and a text view. inflate creates the layout and can attach
 * it to a parent, then hands the new root to bind. bind looks up the four views by id under that
 * root and passes them to the private constructor, so a binding exists only when all four were
 * found.
 */
package com.soltatec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soltatec.R;

public final class ListRowChildBinding implements ViewBinding {
    /**
     * Typed as RelativeLayout so getRoot returns it without a cast.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final CheckBox checkBox;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final LinearLayout linearLayout;

    @NonNull
    public final TextView textView;

    private ListRowChildBinding(@NonNull RelativeLayout rootView, @NonNull CheckBox checkBox,
            @NonNull ImageView icon, @NonNull LinearLayout linearLayout,
            @NonNull TextView textView) {
        this.rootView = rootView;
        this.checkBox = checkBox;
        this.icon = icon;
        this.linearLayout = linearLayout;
        this.textView = textView;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ListRowChildBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ListRowChildBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so that the returned view is the row root bind expects, not the
        // parent; parent still shapes its layout params.
        View root = inflater.inflate(R.layout.list_row_child, parent, false);
        // Needs a non-null parent whenever attachToParent is true.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ListRowChildBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        // The order checkBox, icon, linearLayout, textView decides which id is reported; if icon
        // and textView are both missing, the message names icon.
        missingId: {
            id = R.id.checkBox;
            CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
            if (checkBox == null) {
                break missingId;
            }

            id = R.id.icon;
            ImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = R.id.linearLayout;
            LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
            if (linearLayout == null) {
                break missingId;
            }

            id = R.id.textView;
            TextView textView = ViewBindings.findChildViewById(rootView, id);
            if (textView == null) {
                break missingId;
            }

            // ClassCastException if rootView is not a RelativeLayout.
            return new ListRowChildBinding((RelativeLayout) rootView, checkBox, icon, linearLayout,
                    textView);
        }
        // id still holds the id whose lookup failed, and its resource name is appended to the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

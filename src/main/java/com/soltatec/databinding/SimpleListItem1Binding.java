/*
 * Wraps the simple_list_item_1 layout, whose root is itself the TextView, so no lookup by id takes
 * place. inflate creates the view and can attach it, and bind casts the given view and stores it
 * twice, as the root and as text1.
 */
package com.soltatec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.soltatec.R;

public final class SimpleListItem1Binding implements ViewBinding {
    @NonNull
    private final TextView rootView;

    /**
     * The same object as the root, not a child of it.
     */
    @NonNull
    public final TextView text1;

    private SimpleListItem1Binding(@NonNull TextView rootView, @NonNull TextView text1) {
        this.rootView = rootView;
        this.text1 = text1;
    }

    @Override
    @NonNull
    public TextView getRoot() {
        return rootView;
    }

    @NonNull
    public static SimpleListItem1Binding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SimpleListItem1Binding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.simple_list_item_1, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SimpleListItem1Binding bind(@NonNull View rootView) {
        // Turns a null argument into a NullPointerException with the message "rootView", even
        // though the parameter is marked @NonNull.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Throws ClassCastException if rootView is not a TextView.
        TextView text1 = (TextView) rootView;

        return new SimpleListItem1Binding((TextView) rootView, text1);
    }
}

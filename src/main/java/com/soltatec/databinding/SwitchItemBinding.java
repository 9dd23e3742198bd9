/*
 * Wraps the switch_item layout, whose root is a SwitchCompat with no child views to find, so the
 * binding holds only that root. inflate creates the view and can attach it to a parent, and bind
 * null-checks and casts it.
 */
package com.soltatec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;

import com.soltatec.R;

public final class SwitchItemBinding implements ViewBinding {
    @NonNull
    private final SwitchCompat rootView;

    private SwitchItemBinding(@NonNull SwitchCompat rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public SwitchCompat getRoot() {
        return rootView;
    }

    @NonNull
    public static SwitchItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SwitchItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so that the returned view is the switch itself; a non-null parent
        // is required when attachToParent is true.
        View root = inflater.inflate(R.layout.switch_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SwitchItemBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // ClassCastException if the view is not a SwitchCompat, for example a plain
        // android.widget.Switch, which is not a subclass of it.
        return new SwitchItemBinding((SwitchCompat) rootView);
    }
}

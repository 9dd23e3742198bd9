/*
 * Gives typed access to the tab_crops_for_images layout: a LinearLayout root holding an
 * ImageButton, a ListView, an ImageView and a TextView. inflate builds the layout and can attach
 * it to a parent, then hands the root to bind. bind finds the four views by id under the root and
 * only then constructs the binding, so every public field refers to a view that was found. The
 * fields are final, so each inflated copy of the layout needs its own binding.
 */
package com.soltatec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soltatec.R;

public final class TabCropsForImagesBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageButton btnAddCropImage;

    @NonNull
    public final ListView cropImageListView;

    /**
     * Declared as ImageView, unlike btnAddCropImage, which is an ImageButton, so only ImageView
     * methods are available on it without a cast.
     */
    @NonNull
    public final ImageView imageButton;

    @NonNull
    public final TextView titleCropImage;

    private TabCropsForImagesBinding(@NonNull LinearLayout rootView,
            @NonNull ImageButton btnAddCropImage, @NonNull ListView cropImageListView,
            @NonNull ImageView imageButton, @NonNull TextView titleCropImage) {
        this.rootView = rootView;
        this.btnAddCropImage = btnAddCropImage;
        this.cropImageListView = cropImageListView;
        this.imageButton = imageButton;
        this.titleCropImage = titleCropImage;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TabCropsForImagesBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TabCropsForImagesBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so that bind gets the new root rather than the parent; parent
        // still supplies the layout params.
        View root = inflater.inflate(R.layout.tab_crops_for_images, parent, false);
        // parent must be non-null whenever attachToParent is true.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TabCropsForImagesBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        // Views are checked as btnAddCropImage, cropImageListView, imageButton, titleCropImage. If
        // cropImageListView and titleCropImage are both missing, the message names
        // cropImageListView, and titleCropImage is never looked up.
        missingId: {
            id = R.id.btnAddCropImage;
            ImageButton btnAddCropImage = ViewBindings.findChildViewById(rootView, id);
            if (btnAddCropImage == null) {
                break missingId;
            }

            id = R.id.cropImageListView;
            ListView cropImageListView = ViewBindings.findChildViewById(rootView, id);
            if (cropImageListView == null) {
                break missingId;
            }

            id = R.id.imageButton;
            ImageView imageButton = ViewBindings.findChildViewById(rootView, id);
            if (imageButton == null) {
                break missingId;
            }

            id = R.id.titleCropImage;
            TextView titleCropImage = ViewBindings.findChildViewById(rootView, id);
            if (titleCropImage == null) {
                break missingId;
            }

            // Reached only after all four lookups succeed; the cast throws ClassCastException if
            // rootView is not a LinearLayout.
            return new TabCropsForImagesBinding((LinearLayout) rootView, btnAddCropImage,
                    cropImageListView, imageButton, titleCropImage);
        }
        // id holds the first id that was not found. Its resource name, such as
        // "com.soltatec:id/imageButton", goes into the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        // Throws instead of returning null, so a caller never gets a binding with some fields
        // unset.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

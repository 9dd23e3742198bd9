// Stand-in for the crop screen of com.theartofdev.edmodo:android-image-cropper, which no registry
// here serves. The user types the region (left, top, right, bottom in pixels of the image); the
// cropped image is written as a PNG to the cache folder and returned as a file Uri.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    private Bitmap source;
    private final EditText[] fields = new EditText[4];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            InputStream in = getContentResolver().openInputStream(getIntent().getData());
            try {
                source = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
            if (source == null) throw new IllegalArgumentException("Not an image: " + getIntent().getData());
        } catch (Exception e) {
            error(e);
            return;
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(this);
        image.setImageBitmap(source);
        image.setAdjustViewBounds(true);
        root.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout row = new LinearLayout(this);
        String[] hints = {"left", "top", "right", "bottom"};
        int[] values = {0, 0, source.getWidth(), source.getHeight()};
        for (int i = 0; i < 4; i++) {
            fields[i] = new EditText(this);
            fields[i].setHint(hints[i]);
            fields[i].setInputType(InputType.TYPE_CLASS_NUMBER);
            fields[i].setText(String.valueOf(values[i]));
            row.addView(fields[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(row);

        Button crop = new Button(this);
        crop.setText(android.R.string.ok);
        crop.setOnClickListener(v -> crop());
        root.addView(crop);
        setContentView(root);
    }

    /** Crops to the typed region, clamped to the image. */
    void crop() {
        try {
            int l = Math.max(0, value(0));
            int t = Math.max(0, value(1));
            int r = Math.min(source.getWidth(), value(2));
            int b = Math.min(source.getHeight(), value(3));
            if (r <= l || b <= t) throw new IllegalArgumentException("Empty region");
            Bitmap out = Bitmap.createBitmap(source, l, t, r - l, b - t);
            File f = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".png");
            OutputStream os = new FileOutputStream(f);
            try {
                out.compress(Bitmap.CompressFormat.PNG, 100, os);
            } finally {
                os.close();
            }
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(f)));
            finish();
        } catch (Exception e) {
            error(e);
        }
    }

    private int value(int i) {
        return Integer.parseInt(fields[i].getText().toString().trim());
    }

    private void error(Exception e) {
        setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new Intent().putExtra(CropImage.EXTRA_ERROR, e));
        finish();
    }
}

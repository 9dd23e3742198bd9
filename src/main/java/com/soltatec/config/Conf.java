package com.soltatec.config;

import com.soltatec.App;

import java.io.File;

public class Conf {
    private Conf() {}

    /** Where Archivo.moveToTrash puts files; created on first use (after App.onCreate). */
    public static final File DIR_TRASH = trash();

    private static File trash() {
        File base = App.getApp().getExternalFilesDir(null);
        // The external directory is null when shared storage is unavailable; internal storage is
        // used instead.
        if (base == null) base = App.getApp().getFilesDir();
        File dir = new File(base, "trash");
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }
}

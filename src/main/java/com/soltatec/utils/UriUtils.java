/*
 * Helpers for Uris from other apps: guessing a file type, getting a local file path, and reading
 * text. Type and path both use the same name lookup, which asks a content: Uri's provider for its
 * display name and falls back to the Uri's last path segment. loadFilePathFromUri runs as an async
 * task: a file: Uri yields its own path, and any other is copied into a private cache folder under
 * its name, with an extension added from the MIME type when the name has none.
 */
package com.soltatec.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import com.soltatec.utils.file.Archivo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import juno.concurrent.Async;
import juno.concurrent.AsyncTask;
import juno.util.Strings;

public class UriUtils {

    /**
     * Static helpers only; no instances are made.
     */
    private UriUtils() {}

    /**
     * The MIME type the resolver gives, else the one of the extension; when no MIME type is known,
     * the bare extension (Utils.typeIs… accept both), or null.
     */
    public static String getMimeTypeFromUri(Context ctx, Uri uri) {
        // A type from the provider wins; only content: Uris are asked, so other schemes go
        // straight to the extension.
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            final String type = ctx.getContentResolver().getType(uri);
            if (Strings.isNotEmpty(type)) return type;
        }
        String name = displayName(ctx, uri);
        if (name == null) name = uri.getLastPathSegment();
        if (name == null) return null;
        // For example "Report.PDF" gives "pdf" and then "application/pdf"; an extension the map
        // does not know, such as "xyz", is returned as "xyz".
        final String ext = Archivo.ext(name).toLowerCase(Locale.ROOT);
        if (Strings.isEmpty(ext)) return null;
        final String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return Strings.isNotEmpty(type) ? type : ext;
    }

    /**
     * A local path for the Uri: a file: Uri gives its own path; other Uris are copied into
     * cache/app/uri keeping their name (and so the extension).
     */
    public static Async<String> loadFilePathFromUri(Activity activity, Uri uri) {
        // The application context is captured so the background work does not use the activity
        // itself.
        final Context ctx = activity.getApplicationContext();
        return new AsyncTask<>(() -> {
            // file: Uris are not copied; the path is returned as is.
            if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) return uri.getPath();

            String name = displayName(ctx, uri);
            if (Strings.isEmpty(name)) name = uri.getLastPathSegment();
            if (Strings.isEmpty(name)) name = "file";
            // getName drops any directory parts, so a name such as "a/b.txt" becomes "b.txt" and
            // the copy stays inside the uri folder.
            name = new File(name).getName();
            if (Strings.isEmpty(Archivo.ext(name))) {
                final String type = ctx.getContentResolver().getType(uri);
                // Adds an extension from the provider's MIME type so later type checks by
                // extension still work; without a type the name stays bare.
                if (type != null) name += "." + Utils.getExtensionFromMimeType(type);
            }
            final File dir = Archivo.path(Archivo.privateCacheDirApp(), "uri");
            // A later copy with the same name overwrites this file, since FileOutputStream
            // truncates an existing one.
            final File out = new File(dir, name);
            try (InputStream in = ctx.getContentResolver().openInputStream(uri);
                 OutputStream os = new FileOutputStream(out)) {
                // openInputStream can return null; this check turns that into an exception from
                // the task instead of a copy of nothing.
                if (in == null) throw new FileNotFoundException(uri.toString());
                final byte[] buffer = new byte[8192];
                // Copies in 8192-byte chunks until read returns -1 at the end of the stream.
                for (int n; (n = in.read(buffer)) != -1; ) os.write(buffer, 0, n);
            }
            return out.getAbsolutePath();
        });
    }

    public static CharSequence readChars(Context ctx, Uri uri) throws IOException {
        // A null uri fails with the same exception type as an unreadable one, so callers handle
        // both cases alike.
        if (uri == null) throw new FileNotFoundException("null uri");
        final InputStream in = ctx.getContentResolver().openInputStream(uri);
        if (in == null) throw new FileNotFoundException(uri.toString());
        // The bytes are decoded as UTF-8 whatever the source's real encoding.
        return Archivo.readChars(in, "UTF-8");
    }

    private static String displayName(Context ctx, Uri uri) {
        // Only content: Uris have a provider to query; other schemes give null so callers fall
        // back to the path segment.
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) return null;
        try (Cursor c = ctx.getContentResolver().query(uri,
                new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            // An empty cursor, a null cursor or any exception during the query all give null.
            if (c != null && c.moveToFirst()) return c.getString(0);
        } catch (Exception e) {
            // provider without OpenableColumns
        }
        return null;
    }
}

/*
 * Lets a WebView download a URL from inside the loaded page and save it as a file in the public
 * Downloads folder. request injects script that fetches the URL as a blob, turns it into a base64
 * data URL and calls back into postMessage through an object the page reaches as JsBlob.
 * postMessage decodes the data into a timestamped file and passes it to openFile. openFile
 * launches the print/view screen with a content Uri only when the open-on-download preference is
 * on.
 */
package com.soltatec.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.soltatec.activity.apps.WebViewActivity;
import com.soltatec.activity.files.PrintFileActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.regex.Pattern;

public class JsBlob {

    private static final String TAG = JsBlob.class.getSimpleName();

    /**
     * Used for the FileProvider authority, for starting the viewer activity and for the failure
     * toast.
     */
    private final Context context;

    public JsBlob(Context context) {
        this.context = context;
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal
    private static String escapeJs(String s) {
        if (s == null) return null;
        // Backslashes are escaped first; otherwise the backslashes added for quotes and newlines
        // would be doubled again. For example, it\'s becomes it\\\'s.
        return s.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }

    /**
     * The request runs with the page's own JavaScript context, so it is made from the page that is
     * currently loaded. Results arrive later through postMessage, not through the
     * evaluateJavascript callback, which only logs the script's final value.
     */
    public static void request(WebView wv, String url, String mimeType) {
        String script =
                "var xhr = new XMLHttpRequest();\n" +
                "xhr.open('GET', '" + escapeJs(url) + "', true);\n" +
                "xhr.setRequestHeader('Content-Type', '" + escapeJs(mimeType) + "');\n" +
                "xhr.responseType = 'blob';\n" +
                "\n" +
                "xhr.onload = function() {\n" +
                "   if (xhr.status == 200) {\n" +
                "       var blobFile = xhr.response;\n" +
                "       var reader = new FileReader();\n" +
                "       reader.onloadend = function() {\n" +
                "           base64data = reader.result;\n" +
                "           JsBlob.postMessage(base64data, '" + escapeJs(mimeType) + "');\n" +
                "       };\n" +
                "       reader.readAsDataURL(blobFile);\n" +
                "   } else {\n" +
                "       console.log(xhr.status);\n" +
                "       alert(\"Error \" + xhr.status);\n" +
                "   }\n" +
                "};\n" +
                "xhr.onerror = function(error) {\n" +
                "   console.log(error.type);\n" +
                "   alert(\"Error \" + xhr.status);\n" +
                "};\n" +
                "xhr.send();\n" +
                "\n";
        Log.d(TAG, script);
        wv.evaluateJavascript(script, (String s) -> Log.d(TAG, "onReceiveValue:" + s));
    }

    @JavascriptInterface
    public void postMessage(String base64, String mimeType) {
        try {
            Log.d(TAG, "postMessage blob=" + base64 + " mimeType=" + mimeType);

            // The nanoTime suffix keeps two downloads started within the same second from sharing
            // a name.
            final String filename = Format.fdate("yyyy_MM_dd__HH_mm_ss__") + System.nanoTime();
            final String ext = Utils.getExtensionFromMimeType(mimeType);

            final File res = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS)
                    + "/" + filename + "." + ext);

            // Removes the data URL header that FileReader adds, such as
            // data:application/pdf;base64,. Pattern.quote makes characters such as the plus in
            // image/svg+xml match literally, and a null mimeType is matched as the text null.
            String base64Code = base64.replaceFirst("^data:" + Pattern.quote(String.valueOf(mimeType)) + ";base64,", "");

            byte[] decodedBytes = Base64.decode(base64Code, Base64.DEFAULT);
            try (FileOutputStream stream = new FileOutputStream(res)) {
                stream.write(decodedBytes);
            }

            if (res.exists()) {
                // The content Uri uses the authority packageName + ".provider", which must match a
                // FileProvider declared for the app and cover the Downloads path.
                openFile(  FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider",  res),
                        mimeType);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // This thread has no looper, so the toast is shown from the main thread.
            new Handler(Looper.getMainLooper()).post(() ->
                    Toast.makeText(context, "FAILED TO DOWNLOAD THE FILE!", Toast.LENGTH_SHORT).show());
        }
    }

    public void openFile(Uri uri, String mimeType) {
        Log.d(TAG, "openFile uri=" + uri + " mimeType=" + mimeType);

        if (WebViewActivity.Pref.INSTANCE.isOpenOnDownload()) {
            // The viewer receives the Uri with read permission granted, so it can open the file
            // through the provider without direct storage access.
            Intent intent = new Intent(context, PrintFileActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, mimeType);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        }
    }

}

/*
 * Static helpers for the Android UI layer: enabling view trees, slide animations, top-placed
 * toasts, soft keyboard control, clipboard access, vibration, MIME lookup and injected key input.
 * System services come from App.getService and toasts use the application context from App.getApp,
 * so none of the helpers needs an Activity. When a service lookup returns null, the helper does
 * nothing or returns false.
 */
package com.soltatec.utils;

import android.app.Instrumentation;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.soltatec.App;
import com.soltatec.R;

import juno.concurrent.AsyncTask;
import juno.util.Strings;

/**
 * Clase que contiene metodos utilizados por la aplicacion.
 */
public class AndroidUtils {
  private AndroidUtils() {
  }

  /**
   * Habilita o deshabilita la vista y, si es un grupo, todas sus vistas hijas.
   */
  public static void habilitarVista(View v, boolean enable) {
    v.setEnabled(enable);
    if (v instanceof ViewGroup) {
      ViewGroup vg = (ViewGroup) v;
      for (int i = 0; i < vg.getChildCount(); i++) {
        habilitarVista(vg.getChildAt(i), enable);
      }
    }
  }

  public static void slideUp(View view) {
    // The view is made visible first so the animation can be seen. It starts one view height below
    // its place and ends at its laid-out position over 500 ms. If the view has not been laid out
    // yet, getHeight is 0 and nothing visibly moves.
    view.setVisibility(View.VISIBLE);
    TranslateAnimation animate = new TranslateAnimation(0, 0, view.getHeight(), 0);
    animate.setDuration(500);
    animate.setFillAfter(true);
    view.startAnimation(animate);
  }

  public static void slideDown(View view) {
    // Visibility is left unchanged. setFillAfter keeps the view drawn one height lower after the
    // 500 ms animation, while its layout position and touch area stay where they were.
    TranslateAnimation animate = new TranslateAnimation(0, 0, 0, view.getHeight());
    animate.setDuration(500);
    animate.setFillAfter(true);
    view.startAnimation(animate);
  }

  public static void showLongToast(CharSequence msj) {
    Toast t = Toast.makeText(App.getApp(), msj, Toast.LENGTH_LONG);
    // Gravity.TOP with a 5-pixel y offset puts the toast near the top of the screen. The other
    // three toast helpers differ only in duration and in taking text or a string resource id.
    t.setGravity(Gravity.TOP, 0, 5);
    t.show();
  }

  public static void showLongToast(int msj) {
    Toast t = Toast.makeText(App.getApp(), msj, Toast.LENGTH_LONG);
    t.setGravity(Gravity.TOP, 0, 5);
    t.show();
  }

  public static void showShortToast(CharSequence msj) {
    Toast t = Toast.makeText(App.getApp(), msj, Toast.LENGTH_SHORT);
    t.setGravity(Gravity.TOP, 0, 5);
    t.show();
  }

  public static void showShortToast(int msj) {
    Toast t = Toast.makeText(App.getApp(), msj, Toast.LENGTH_SHORT);
    t.setGravity(Gravity.TOP, 0, 5);
    t.show();
  }

  public static AsyncTask<Void> keyPressure(final String text) {
    // The callable sleeps 750 ms, then types the text and Enter through Instrumentation. Its sync
    // calls block until the events are handled, so the task has to run off the UI thread.
    return new AsyncTask<Void>(() -> {
      Instrumentation inst = new Instrumentation();
      Thread.sleep(750);
      inst.sendStringSync(text);
      inst.sendKeyDownUpSync(KeyEvent.KEYCODE_ENTER);
      return null;
    });
  }

  public static void closeKeyboard(View v) {
    InputMethodManager imm = (InputMethodManager) App.getService(Context.INPUT_METHOD_SERVICE);
    // The view is null-checked here because its window token is needed; showKeyboard does not
    // check v.
    if (imm != null && v != null) {
      imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
  }

  public static void showKeyboard(View v) {
    InputMethodManager imm = (InputMethodManager) App.getService(Context.INPUT_METHOD_SERVICE);
    if (imm != null) {
      // Focus is requested first because the input method is shown for the focused view.
      v.requestFocus();
      imm.showSoftInput(v, 0);
    }
  }

  public static void copyToClipboard(CharSequence texto) {
    ClipboardManager clipboard = (ClipboardManager) App.getService(Context.CLIPBOARD_SERVICE);
    if (clipboard != null) {
      clipboard.setText(texto);
      // The toast shows only a shortened form of the copied text, limited to 20 characters by
      // Strings.abbreviate.
      final String text = Strings.abbreviate(texto.toString(), 20);
      AndroidUtils.showLongToast(App.getAppResources().getString(R.string.copied_text, text));
    }
  }

  public static boolean clipboardHasClip() {
    ClipboardManager clipboard = (ClipboardManager) App.getService(Context.CLIPBOARD_SERVICE);
    if (clipboard == null) {
      return false;
    }
    if (!clipboard.hasPrimaryClip()) {
      return false;
    }
    // Only plain-text clips count. A clip whose description lacks text/plain, such as a URI clip,
    // returns false.
    if (!clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
      return false;
    }
    return true;
  }

  public static void vibrate(final long milliseconds) {
    final Vibrator v = (Vibrator) App.getService(Context.VIBRATOR_SERVICE);
    if (v != null && v.hasVibrator()) {
      // Any vibration in progress is cancelled so the new duration starts from now.
      v.cancel();
      v.vibrate(milliseconds);
    }
  }

  public static String getMimeType(String url) {
    String type = null;
    // Only the URL's extension is used. The result is null when MimeTypeMap knows no type for that
    // extension.
    String extension = MimeTypeMap.getFileExtensionFromUrl(url);
    if (extension != null) {
      MimeTypeMap mime = MimeTypeMap.getSingleton();
      type = mime.getMimeTypeFromExtension(extension);
    }
    return type;
  }
}

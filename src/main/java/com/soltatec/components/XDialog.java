/*
 * Fluent wrapper around AlertDialog.Builder: setters pass title, message, icon, cancelability, a
 * list of choices or an input view straight to the builder, while button texts and listeners wait
 * in fields until create() installs them. show() creates the dialog, asks for the soft keyboard
 * with the text selected when a value-taking setInput made an input, and displays the dialog only
 * if the activity is not finishing. Listeners receive the XDialog instead of the Android dialog,
 * so they can read the input through getInputStr. Static helpers build one-off error, message and
 * confirm dialogs without an instance.
 */
package com.soltatec.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.soltatec.R;
import com.soltatec.utils.AndroidUtils;
import com.soltatec.utils.Format;

import java.util.List;
import java.util.Map;

import juno.util.Convert;
import juno.util.Strings;

public class XDialog {
  /**
   * Message type codes taken by showMessage; its three-argument overload passes
   * INFORMATION_MESSAGE.
   */
  public static final int ERROR_MESSAGE = 0;
  public static final int INFORMATION_MESSAGE = 1;
  public static final int WARNING_MESSAGE = 2;
  public static final int QUESTION_MESSAGE = 3;

  private final Activity activity;

  private final AlertDialog.Builder builder;

  /**
   * Assigned only in setInput(value, type), which the number, decimal, password and text variants
   * call; read by getInput, getInputStr, show and _hideKey.
   */
  private EditText input;

  /**
   * Held until create(); a null or empty text leaves that button off the dialog.
   */
  private String btnPositive, btnNegative;

  private OnClickListener btnPositiveListener, btnNegativeListener;


  public XDialog(Activity activity){
    this.activity = activity;
    this.builder  = new AlertDialog.Builder(activity);
  }

  public XDialog(Activity activity, String msg){
    this(activity);
    setMessage(msg);
  }

  public XDialog(Activity activity, String msg, String title){
    this(activity);
    setMessage(msg);
    setTitle(title);
  }

  public XDialog(Activity activity, String msg, String title, int icon){
    this(activity);
    setMessage(msg);
    setTitle(title);
    setIcon(icon);
  }


  public XDialog setIcon(int id){
    builder.setIcon(id);
    return this;
  }

  public XDialog setIcon(Drawable icon){
    builder.setIcon(icon);
    return this;
  }

  public XDialog setTitle(CharSequence title){
    builder.setTitle(title);
    return this;
  }

  public XDialog setMessage(CharSequence message){
    builder.setMessage(message);
    return this;
  }

  /**
   * Format.detalles turns the map into the message text.
   */
  public XDialog setMessage(Map<String, Object> detalle){
    builder.setMessage(Format.detalles(detalle));
    return this;
  }

  public XDialog setCancelable(boolean cancelable){
    builder.setCancelable(cancelable);
    return this;
  }

  /**
   * Only hands the view to the builder as the dialog content; getInput and getInputStr read the
   * field that setInput(value, type) assigns.
   */
  public XDialog setInput(EditText input){
    builder.setView(input);
    return this;
  }

  public EditText getInput(){ return input; }

  /**
   * Each call creates a new EditText and replaces the earlier input reference.
   */
  public XDialog setInput(CharSequence value, int type){
    this.input = new EditText(activity);

    input.setInputType(type);
    input.setText(value);

    return setInput(input);
  }

  public XDialog setInput(CharSequence value){
    return setInput(value, InputType.TYPE_CLASS_TEXT);
  }

  public XDialog setInputNumber(int value){
    return setInput(String.valueOf(value), InputType.TYPE_CLASS_NUMBER);
  }

  /**
   * Number class plus the decimal flag allows a fractional value; String.valueOf shows 2.5 as
   * "2.5" and 3 as "3.0".
   */
  public XDialog setInputDecimal(double value){
    return setInput(String.valueOf(value), InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
  }

  /**
   * Text class with the password variation, so the field masks what is typed.
   */
  public XDialog setInputPsw(CharSequence value){
    return setInput(value, InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
  }


  /**
   * Null until an input has been created; otherwise the live text of the field.
   */
  public CharSequence getInputStr(){
    return (input == null ? null : input.getText());
  }

  /**
   * Key/value pair for list choices; toString shows only the value, which becomes the label in
   * setItems.
   */
  public static class Item<Key, Value>{
    public final Key key;
    public final Value value;

    public Item(Key key, Value value){
      this.key = key;
      this.value = value;
    }

    @Override public String toString(){
      return Convert.toString(value);
    }
  }

  public interface OnSelectListener<T> {
    void onSelect(XDialog dlg , int index, T item);
  }

  /**
   * Labels are built once here with Convert.toString, while the click looks the item up by index
   * in the same list, so the list must keep its order and size while the dialog is open.
   */
  public <T> XDialog setItems(List<T> items, final OnSelectListener<T> selectListener){
    final int len = items.size();

    String[] strs = new String[len];

    for(int i = 0; i < len; i++)
      strs[i] = Convert.toString(items.get(i));

    // Android's dialog argument is ignored; the listener gets this XDialog instead.
    builder.setItems(strs, (xdlg, index) -> {
      T item = items.get(index);
      selectListener.onSelect(XDialog.this, index, item);
    });

    return this;
  }

  public interface OnClickListener{ void onClick(XDialog dlg); }

  public XDialog setPositiveButton(String text, OnClickListener listener){
    this.btnPositive = text;
    this.btnPositiveListener = listener;
    return this;
  }

  /**
   * Label comes from the app's R.string.ok resource.
   */
  public XDialog setPositiveButton(OnClickListener listener){
    return setPositiveButton(activity.getString(R.string.ok), listener);
  }

  public XDialog setNegativeButton(String text, OnClickListener listener){
    this.btnNegative = text;
    this.btnNegativeListener = listener;
    return this;
  }

  public XDialog setNegativeButton(OnClickListener listener){
    return setNegativeButton(activity.getString(R.string.cancel), listener);
  }


  /**
   * Closes the keyboard only when an input exists.
   */
  private void _hideKey(){
    if(input != null)

      AndroidUtils.closeKeyboard(input);
  }

  public AlertDialog create(){
    // Buttons are attached only here, so button setters called after create() do not affect that
    // dialog, and a second create() registers them again on the same builder.
    if(Strings.isNotEmpty(btnPositive))
      builder.setPositiveButton(btnPositive, (d, i) -> {
        if(btnPositiveListener != null)
          btnPositiveListener.onClick(this);

        _hideKey();
      });


    if(Strings.isNotEmpty(btnNegative))
      builder.setNegativeButton(btnNegative, (d, i) -> {
        if(btnNegativeListener != null)
          btnNegativeListener.onClick(this);

        // Cancels after the listener runs, so the listener can still read the input.
        d.cancel();
        _hideKey();
      });

    return builder.create();
  }

  public XDialog show(){
    final AlertDialog dialog = this.create();

    if(input != null){
      // Asks the window to show the soft keyboard when the dialog opens; selectAll lets typing
      // replace the preset value.
      dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
      input.selectAll();
      input.requestFocus();
    }

    // Goes through the static show so nothing appears over an activity that is finishing.
    XDialog.show(activity, dialog);

    return this;
  }

  //SHOW
  public static void show(Activity activity, AlertDialog dialog){
    if(!activity.isFinishing())
      dialog.show();
  }


  //SHOW DIALOGO DE ERROR
  public static void showError(Activity activity, Exception err){
    // Not cancelable, so only the Cerrar button closes it; the exception's simple class name is
    // the title and its message, which may be null, the body.
    final AlertDialog.Builder dlg = new AlertDialog.Builder(activity)
      .setCancelable(false)
      .setTitle(err.getClass().getSimpleName())
      .setMessage(err.getMessage())
      .setPositiveButton("Cerrar", null);

    dlg.create().show();
  }


  public static void showMessage(Context context, CharSequence title, CharSequence text, int type){
    // Not cancelable by back press or outside touch; the single button with a null listener just
    // dismisses.
    final AlertDialog.Builder dialog = new AlertDialog.Builder(context)
      .setCancelable(false)
      .setTitle(title)
      .setMessage(text)
      .setPositiveButton("Cerrar", null);

    dialog.create().show();
  }

  public static void showMessage(Context ctx, final CharSequence title, final CharSequence message){
    showMessage(ctx, title, message, INFORMATION_MESSAGE);
  }

  public interface OnConfirmListener{
    void ok();

    void cancel();
  }

  public static void showConfirm(Context context, String title, String message, OnConfirmListener listener){
    // Not cancelable, so the dialog closes only through a button and calls exactly one of ok() or
    // cancel().
    AlertDialog.Builder dialog = new AlertDialog.Builder(context)
      .setCancelable(false)
      .setTitle(title)
      .setMessage(message)
      .setPositiveButton(android.R.string.ok, (d, i) -> listener.ok())
      .setNegativeButton(android.R.string.cancel, (d, i) -> listener.cancel());

    dialog.create().show();
  }


}

/*
 * Replaces the spinner's built-in popup with an AlertDialog single-choice list whose rows come
 * from an adapter supplied through setDropdownAdapter. performClick builds and shows the dialog
 * with the current selection checked. onClick applies the picked row and closes the dialog.
 * onDetachedFromWindow closes a dialog that is still showing when the view leaves the window.
 */
package com.calrerix.BigSchedules.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ListView;
import android.widget.Spinner;

import app.adapters.StringSpinnerAdapter;

public class CustomSpinner extends Spinner implements DialogInterface.OnClickListener {
  public AlertDialog dialog;
  public StringSpinnerAdapter adapter;

  public CustomSpinner(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // which is the row index in the dialog's list, used directly as the spinner position.
    setSelection(which);
    dialog.dismiss();
    this.dialog = null;
  }

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    if (dialog != null && dialog.isShowing()) {
      dialog.dismiss();
      dialog = null;
    }
  }

  @Override
  public boolean performClick() {
    final Context context = getContext();

    AlertDialog.Builder builder = new AlertDialog.Builder(context);

    final CharSequence prompt = getPrompt();
    if (prompt != null) {
      builder.setTitle(prompt);
    }

    // The adapter must be set through setDropdownAdapter before the first click. The dialog is
    // kept in a field so onDetachedFromWindow can close it.
    dialog = builder.setSingleChoiceItems(adapter, getSelectedItemPosition(), this).create();

    ListView listView = dialog.getListView();
    // The divider is removed first, and the dialog is shown only when the list view exists. Either
    // way the click is reported as handled.
    if (listView != null) {
      listView.setDivider(null);
      dialog.show();
    }

    return true;
  }

  public void setDropdownAdapter(StringSpinnerAdapter adapter) {
    this.adapter = adapter;
  }

}

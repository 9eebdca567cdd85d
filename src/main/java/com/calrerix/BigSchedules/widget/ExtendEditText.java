/*
 * Edit text that passes back presses to an optional BackKeyListener and keeps them from its own
 * default key handling.
 */
package com.calrerix.BigSchedules.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import app.listeners.BackKeyListener;

public class ExtendEditText extends EditText {

  public BackKeyListener backKeyListener;

  public ExtendEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The back key is consumed and forwarded to the listener.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (backKeyListener != null) {
        backKeyListener.onBackKey();
      }
      // true is returned even with no listener set, so back never reaches EditText's handling.
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onKeyPreIme(int keyCode, KeyEvent event) {
    // Returning false leaves the key to the input method first. Only keys it does not consume
    // reach onKeyDown.
    return false;
  }

  public void setBackKeyListener(BackKeyListener l) {
    backKeyListener = l;
  }

}

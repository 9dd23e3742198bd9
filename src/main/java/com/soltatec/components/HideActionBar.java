/*
 * Touch listener that hides the given action bar on an upward swipe and shows it again on a
 * downward swipe, returning whatever the parent swipe handler returns.
 */
package com.soltatec.components;

import android.util.Log;

import androidx.appcompat.app.ActionBar;

public class HideActionBar extends OnSwipeTouchListener {
  final ActionBar ab;
  public HideActionBar(ActionBar ab){ this.ab = ab; }

  @Override public boolean onSwipeTop() {
    Log.d("HideActionBar", "onSwipeTop");
    ab.hide();
    return super.onSwipeTop();
  }

  @Override public boolean onSwipeBottom() {
    Log.d("HideActionBar", "onSwipeBottom");
    ab.show();
    return super.onSwipeBottom();
  }
}

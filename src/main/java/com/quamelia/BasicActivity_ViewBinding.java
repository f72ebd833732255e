/*
 * Binds BasicActivity's background ImageView from a view tree and clears it again. A subclass
 * binding runs this constructor first and calls this unbind last.
 */
package com.quamelia;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class BasicActivity_ViewBinding implements Unbinder {
  private BasicActivity target;

  @UiThread
  public BasicActivity_ViewBinding(BasicActivity target, View source) {
    this.target = target;

    // Fails at once if the layout has no view with this id, or if that view isn't an ImageView.
    target.ivBackground = Utils.findRequiredViewAsType(source, R.id.ivBackground, "field 'ivBackground'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BasicActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Setting target to null makes a second unbind throw at the check above rather than clear the
    // fields twice.
    this.target = null;

    target.ivBackground = null;
  }
}

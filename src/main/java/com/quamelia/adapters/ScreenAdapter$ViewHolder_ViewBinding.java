/*
 * Connects a ScreenAdapter.ViewHolder to its row layout. The constructor looks up the title, icon
 * and count views by ID and stores them in the holder's fields, and unbind() clears those fields
 * again.
 */
package com.quamelia.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quamelia.R;

public class ScreenAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ScreenAdapter.ViewHolder target;

  @UiThread
  public ScreenAdapter$ViewHolder_ViewBinding(ScreenAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the view is missing or is not of the requested
    // type.
    target.tvtitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvtitle'", TextView.class);
    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.ivItem, "field 'ivIcon'", ImageView.class);
    target.tvCount = Utils.findRequiredViewAsType(source, R.id.tvCount, "field 'tvCount'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScreenAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvtitle = null;
    target.ivIcon = null;
    target.tvCount = null;
  }
}

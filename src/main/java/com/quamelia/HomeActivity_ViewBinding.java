/*
 * Sets HomeActivity's listView and bannerWebView fields to the views with those ids under a root
 * view, after the base class binds its own fields. unbind clears them again.
 */
package com.quamelia;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

public class HomeActivity_ViewBinding extends BasicActivity_ViewBinding {
  private HomeActivity target;

  @UiThread
  public HomeActivity_ViewBinding(HomeActivity target) {
    // When no root is given, the window's decor view is searched, since it contains the whole
    // content layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HomeActivity_ViewBinding(HomeActivity target, View source) {
    super(target, source);

    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
    target.bannerWebView = Utils.findRequiredViewAsType(source, R.id.bannerWebView, "field 'bannerWebView'", WebView.class);
  }

  @Override
  public void unbind() {
    HomeActivity target = this.target;
    // A second unbind finds target null and throws. The fields are cleared before the base class
    // unbinds its own.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.bannerWebView = null;

    super.unbind();
  }
}

/*
 * Binds WebViewActivity's web view and progress bar on top of the background view bound by
 * BasicActivity_ViewBinding. On unbind it clears this level's fields first, then the parent's.
 */
package com.quamelia;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

public class WebViewActivity_ViewBinding extends BasicActivity_ViewBinding {
  private WebViewActivity target;

  @UiThread
  public WebViewActivity_ViewBinding(WebViewActivity target) {
    // The activity's whole window is the source, so views anywhere in its layout can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WebViewActivity_ViewBinding(WebViewActivity target, View source) {
    // Runs first, so ivBackground is set before this level's fields.
    super(target, source);

    this.target = target;

    target.webview = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webview'", WebView.class);
    target.pBar = Utils.findRequiredViewAsType(source, R.id.pBar, "field 'pBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    WebViewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webview = null;
    target.pBar = null;

    // Clears the parent level last. Each level keeps its own target, so a repeated unbind throws
    // at this level's check.
    super.unbind();
  }
}

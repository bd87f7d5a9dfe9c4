/*
 * Contract for one custom link action: handleUrl returns true when it has consumed the URL and
 * false to let it pass.
 */
package com.pelverix.common;

import android.app.Activity;
import android.webkit.WebView;

import java.util.Map;

public interface ProtocolHandler {

    public boolean handleUrl(WebView view, String url, Activity context, Map<String, String> extInfo);
}

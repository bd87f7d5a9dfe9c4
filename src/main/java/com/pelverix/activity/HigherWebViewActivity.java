package com.pelverix.activity;

/**
 * The web page screen chosen on API 17 and later when the server config asks for it (a6 == 1,
 * WebViewActivity.buildIntent); it runs the same page, bridge and share as WebViewActivity.
 */
public class HigherWebViewActivity extends WebViewActivity {
}

// Stand-in for Apache Cordova's CordovaWebView, which this project cannot take from a registry
// (README.md says why). It is a plain WebView with JavaScript turned on, as Cordova's is;
// the project calls only loadUrl and addJavascriptInterface on it.
package org.apache.cordova;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;

public class CordovaWebView extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public CordovaWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }
}

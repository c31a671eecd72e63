/*
 * Builds the screen in onCreate: a FrameLayout with the web view below, the GL render view stacked
 * on top and a text input view, then registers three objects with the page before loading it.
 * Touches come back through the InputListener methods as javascript: URLs that call the page's
 * global functions. Pause reaches both the view and its renderer.
 */
package com.dalsarix.terrabotsfe;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import org.apache.cordova.CordovaWebView;

/**
 * The app's start: the game's page in a web view, the GL view over it, and the objects that the
 * page calls.
 */
public class ValvonixActivity extends Activity implements InputListener {
	public CordovaWebView cwv;
	public AudioControl audioControl;
	NativeRenderView nativeRenderView;
	TextInputView textInput;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout root = new FrameLayout(this);
		setContentView(root);

		cwv = new CordovaWebView(this);
		root.addView(cwv);
		audioControl = new AudioControl(this);
		nativeRenderView = new NativeRenderView(this, this, cwv);
		// Shown by NativeRenderer.loadTextures once the page has textures to draw.
		nativeRenderView.setVisibility(View.INVISIBLE);
		root.addView(nativeRenderView);
		textInput = new TextInputView(this, root, cwv);

		// Registered before loadUrl, since a web view exposes added interfaces only to pages
		// loaded after the call.
		cwv.addJavascriptInterface(nativeRenderView.renderer, "NativeRenderer");
		cwv.addJavascriptInterface(textInput, "TextInput");
		cwv.addJavascriptInterface(audioControl, "AudioControl");
		cwv.loadUrl("file:///android_asset/www/index.html");
	}

	@Override
	protected void onPause() {
		super.onPause();
		nativeRenderView.onPause();
		// The renderer's own onPause runs after the view's; onResume has no matching renderer
		// call.
		nativeRenderView.renderer.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		nativeRenderView.onResume();
	}

	public void eventDown(float x, float y, int pointerId) {
		sendEvent("eventDown", x, y, pointerId);
	}

	public void eventUp(float x, float y, int pointerId) {
		sendEvent("eventUp", x, y, pointerId);
	}

	public void eventMove(float x, float y, int pointerId) {
		sendEvent("eventMove", x, y, pointerId);
	}

	private void sendEvent(String function, float x, float y, int pointerId) {
		// Floats print with a decimal point, so a touch at (15, 10) with pointer 0 runs
		// eventDown(15.0,10.0,0) in the page.
		cwv.loadUrl("javascript:" + function + "(" + x + "," + y + "," + pointerId + ")");
	}
}

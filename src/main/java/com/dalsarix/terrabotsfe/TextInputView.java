/*
 * Manages a single-line EditText, added to the given root layout, that serves as keyboard input
 * for a Cordova web view. On each text change the page's handleKayboardInput is called with the
 * full current text as a JSON-quoted string. show has no effect until enable has run. show makes
 * the field visible, focuses it and toggles the soft keyboard with forced show; hide, also
 * triggered by Back, Enter or Done, shrinks the field and hides it. Each view change is posted to
 * the UI thread through the activity.
 */
package com.dalsarix.terrabotsfe;

import android.app.Activity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;

public class TextInputView {
    private boolean bindGlobalLayoutListener = false;
    /**
     * Gates show; enable and disable change it on the UI thread.
     */
    boolean enabled;
    private Activity ctx;
    private EditText textView;
    private ViewGroup rootView;
    private CordovaWebView webView;

    public TextInputView(Activity context, ViewGroup root, final CordovaWebView cWebView) {
        ctx = context;
        webView = cWebView;

        rootView = root;
        
        textView = new EditText(context) {
          
        	// Back hides the field before the IME handles the key, and the event still reaches the
        	// default handling.
        	public boolean onKeyPreIme (int keyCode, KeyEvent event) {
                     if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                       TextInputView.this.hide();
                     }
                     return super.onKeyPreIme(keyCode, event);
                   }
        };
        // The id comes from the current time, cast to int.
        textView.setId((int) System.currentTimeMillis());
        
        // Stops the keyboard from taking over the screen with its own full-screen editor.
        textView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        
        enabled = false;
        // Posted to the UI thread; it hides the field and makes it neither focusable nor
        // clickable.
        disable();
        
        textView.setSingleLine(true);
        
        textView.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            // Forces a call to directly receive text from the text input control
            // to be sent to the
            // webview via a Javascript direct call (so the app can respond in
            // real time)
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // JSONObject.quote escapes quotes and backslashes, so a"b is sent as the literal
                // "a\"b".
                webView.loadUrl("javascript:handleKayboardInput(" + JSONObject.quote(s.toString()) + ")");
            }

        });

        textView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter or the Done action hides the field; returning false lets the default
                // handling go on.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE) {
                    Log.v("BotWorld", "Enter pressed");
                    hide();
                }
                return false;
            }
        });

        // Starts gone, and stays in the root layout for this object's whole life.
        textView.setVisibility(View.GONE);
        rootView.addView(textView);
    }

    public void setTextLimit(final String limit) {
        ctx.runOnUiThread(new Runnable() {
            public void run() {
                // Runs on the UI thread, so a limit that is not numeric throws
                // NumberFormatException there.
                int maxCharacters = Integer.parseInt(limit, 10);
                textView.setFilters(new InputFilter[] {
                    new InputFilter.LengthFilter(maxCharacters)
                });
            }
        });
    }

    public void disable() {
        ctx.runOnUiThread(new Runnable() {
            public void run() {
                hide();
                enabled = false;
                textView.setFocusableInTouchMode(false);
                textView.setClickable(false);
                textView.setVisibility(View.GONE);
            }
        });
    }

    public void enable() {
        ctx.runOnUiThread(new Runnable() {
            public void run() {
                enabled = true;
                textView.setFocusableInTouchMode(true);
                textView.setClickable(true);
            }
        });
    }

    public void show() {
        ctx.runOnUiThread(new Runnable() {
            public void run() {
                if (enabled) {
                    textView.setVisibility(View.VISIBLE);
                    // As wide as the root and 60 pixels high, centred.
                    textView.setLayoutParams(new FrameLayout.LayoutParams(rootView.getWidth(), 60, Gravity.CENTER));
                    textView.requestFocus(View.FOCUS_DOWN);
                    forceKeyboard();
                    bindGlobalLayoutListener = true;
                }
            }
        });
    }

    public void hide() {
        ctx.runOnUiThread(new Runnable() {
           public void run() {
              textView.clearFocus();
              textView.setVisibility(View.GONE);
              // Shrunk to 1 by 1 pixel at the bottom left.
              textView.setLayoutParams(new FrameLayout.LayoutParams(1, 1, Gravity.BOTTOM | Gravity.LEFT));
           }
        });
    }

    private void forceKeyboard() {
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // toggleSoftInput toggles, so if the keyboard is already showing this call hides it.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY | InputMethodManager.HIDE_NOT_ALWAYS);
    }
}

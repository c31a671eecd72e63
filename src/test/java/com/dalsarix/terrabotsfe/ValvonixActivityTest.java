/*
 * Checks the activity end to end: the page and its three objects at start, touches turned into
 * javascript: URLs in world units, and the text field shown, limited and hidden through the page's
 * TextInput object.
 */
package com.dalsarix.terrabotsfe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;

public class ValvonixActivityTest extends PageTest {

    @Test
    public void startLoadsThePageAndHandsItTheNativeObjects() {
        assertEquals("file:///android_asset/www/index.html", lastUrl());
        // JavaScript is turned on by the web view's own constructor.
        assertTrue(activity.cwv.getSettings().getJavaScriptEnabled());
        assertSame(activity.nativeRenderView.renderer, page("NativeRenderer"));
        assertSame(activity.textInput, page("TextInput"));
        assertSame(activity.audioControl, page("AudioControl"));
        // The GL view and the web view are siblings in one layout.
        assertSame(activity.cwv.getParent(), activity.nativeRenderView.getParent());
        assertNotEquals(View.VISIBLE, activity.nativeRenderView.getVisibility());
    }

    @Test
    public void touchesReachThePageInWorldUnits() {
        NativeRenderView view = activity.nativeRenderView;
        assertTrue(view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 600, 300)));
        // At 40 pixels a unit across and 30 down, (600, 300) is (15, 10).
        assertEquals("javascript:eventDown(15.0,10.0,0)", lastUrl());
        assertTrue(view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 300, 150)));
        assertEquals("javascript:eventUp(7.5,5.0,0)", lastUrl());

        assertTrue(view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 60, 60)));
        assertEquals("javascript:eventMove(1.5,2.0,0)", lastUrl());
        // A second move right after the first returns false and sends nothing, so the last URL
        // stays the first move's.
        assertFalse(view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 120, 120)));
        assertEquals("javascript:eventMove(1.5,2.0,0)", lastUrl());

        // The first finger (id 0) is lifted and the second (id 1) is now at index 0.
        MotionEvent.PointerProperties second = new MotionEvent.PointerProperties();
        second.id = 1;
        MotionEvent.PointerCoords at = new MotionEvent.PointerCoords();
        at.x = 600;
        at.y = 300;
        long now = SystemClock.uptimeMillis();
        // A one-pointer ACTION_UP whose pointer has id 1 at index 0.
        assertTrue(view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1,
                new MotionEvent.PointerProperties[] {second}, new MotionEvent.PointerCoords[] {at}, 0, 0, 1, 1, 0, 0, 0, 0)));
        // The page gets the pointer's id, 1, not its index, 0.
        assertEquals("javascript:eventUp(15.0,10.0,1)", lastUrl());
    }

    @Test
    public void textInputSendsTypedTextToThePage() {
        TextInputView input = (TextInputView) page("TextInput");
        EditText field = null;
        ViewGroup root = (ViewGroup) activity.cwv.getParent();
        // The text field is found as the EditText child of the shared layout.
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof EditText) {
                field = (EditText) root.getChildAt(i);
            }
        }

        // Before enable, show leaves the field hidden.
        input.show();
        assertEquals(View.GONE, field.getVisibility());
        input.enable();
        input.show();
        assertEquals(View.VISIBLE, field.getVisibility());
        assertTrue(field.isFocused());

        field.setText("ab");
        // Every edit is sent to the page as a call to handleKayboardInput with the text quoted.
        assertEquals("javascript:handleKayboardInput(\"ab\")", lastUrl());
        input.setTextLimit("3");
        // The limit arrives as a string and cuts longer text: "abcd" becomes "abc".
        field.setText("abcd");
        assertEquals("abc", field.getText().toString());

        // The done action hides the field again.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(View.GONE, field.getVisibility());
    }

    private static MotionEvent touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }
}

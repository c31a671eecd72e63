/*
 * Hosts the NativeRenderer on a GL surface and turns touch input into calls on an InputListener.
 * Frames are drawn only when requested, so nothing redraws until the renderer queues a frame
 * string or otherwise calls requestRender. Touch positions are converted into world units by Scene
 * before being passed on. Down and up events are reported for the pointer that changed, and move
 * events are throttled.
 */
package com.dalsarix.terrabotsfe;

import android.annotation.SuppressLint;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.MotionEvent;
import android.webkit.WebView;

public class NativeRenderView extends GLSurfaceView {
    private InputListener listener;
    public NativeRenderer renderer;
    /**
     * Time in milliseconds of the last move that was passed on; starting at 0 lets the first move
     * through.
     */
    private long lastTimeDispatched = 0;

    @SuppressLint("NewApi")
	public NativeRenderView(Context context, InputListener listener, WebView cwv) {
        super(context);
        this.listener = listener;
        renderer = new NativeRenderer(this);
        setRenderer(renderer);
        // onDrawFrame runs only after requestRender or a surface change, not continuously.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	  		// Asks GLSurfaceView to keep the EGL context across pause, so loaded textures and
	  		// buffers can survive.
	  		setPreserveEGLContextOnPause(true);
	  	}
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean handledHere = false;
        int action = event.getAction();
        int actionCode = action & MotionEvent.ACTION_MASK;
        // For POINTER_DOWN and POINTER_UP these bits hold the index of the pointer that changed;
        // for other actions they are 0.
        int index = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
        int pointerIndex = event.findPointerIndex(event.getPointerId(index));
        // If the pointer cannot be resolved, nothing is passed on and the method returns false.
        if(pointerIndex != -1){
            float x = Scene.normalizeTouchX(event.getX(pointerIndex));
            float y = Scene.normalizeTouchY(event.getY(pointerIndex));
            switch (actionCode) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    listener.eventDown(x, y, event.getPointerId(index));
                    handledHere = true;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_POINTER_UP:
                    listener.eventUp(x, y, event.getPointerId(index));
                    handledHere = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Throttle move events to roughly one every 33 ms
                    long now = System.currentTimeMillis();
                    if ((now - lastTimeDispatched) >= 33) {
                        lastTimeDispatched = now;
                        // For ACTION_MOVE the index bits are 0, so both the coordinates and the id
                        // come from the first pointer; moves of other pointers are not reported.
                        listener.eventMove(x, y, event.getPointerId(0));
                        handledHere = true;
                    }
                    break;
                // Other actions are consumed without reaching the listener.
                default:
                    handledHere = true;
                    break;
            }
        }
        // False only for a throttled move or an unresolved pointer.
        return handledHere;
    }
}

/*
 * Draws frames described by strings that other threads queue, and passes texture, animation and
 * view requests on to Scene. Callers only set flags or queue work (resize, texture load, layer
 * hiding, frame strings). onDrawFrame applies this work on the GL thread, then parses and plays
 * the newest queued frame string. Textures load at surface creation, at surface change and on any
 * frame where pendingTextureLoad is set. After a load, the JavaScript callback registered by
 * loadTextures runs on the UI thread through the host's web view. Frame timing counters accumulate
 * and are reset after a gap of more than three seconds.
 */
package com.dalsarix.terrabotsfe;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.View;

import java.util.Arrays;
import java.util.HashSet;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class NativeRenderer implements GLSurfaceView.Renderer {
    /**
     * Set by resizeWorld and consumed on the next frame, because the GL state has to be rebuilt on
     * the GL thread.
     */
    private boolean pendingResize;
    /**
     * Above this many queued strings, each frame logs a warning with the queue size.
     */
    private static final int RENDER_STRINGS_MAX_EXPECTED = 15;

    public GLSurfaceView glView;

    private Context context;
    private ValvonixActivity host;
    /**
     * Holds at most 1250 strings; setRenderString uses add, which throws IllegalStateException
     * when the queue is full.
     */
    private ArrayBlockingQueue<String> renderStrings = new ArrayBlockingQueue<String>(1250);
    /**
     * Ids collected here are handed to Scene.releaseTextures only in onSurfaceChanged, not on each
     * frame.
     */
    private Set<Integer> releasedTextureIds = new HashSet<Integer>();
    /**
     * Set by onPause and loadTextures, and cleared by loadNewTextures once the textures have
     * loaded.
     */
    private boolean pendingTextureLoad = false;
    private boolean pendingAnimationLayerHiding = false;
    /**
     * frameCounter counts frames and frameTimeTotal sums their draw time in milliseconds, both
     * since frameLastTimestamp.
     */
    private int frameCounter = 0;
    private long frameLastTimestamp = 0;
    private long frameTimeTotal = 0;
    /**
     * Name of a JavaScript function on window, called once after the next texture load and then
     * cleared.
     */
    private String texturesLoadedCallback = null;
    /**
     * A concurrent queue, because entries are offered from callers' threads and drained on the GL
     * thread.
     */
    private ConcurrentLinkedQueue<int[]> animationLayersToHide = new ConcurrentLinkedQueue<int[]>();

    public NativeRenderer(GLSurfaceView view) {
        glView = view;
        context = glView.getContext();
        // The view's context has to be a ValvonixActivity, or this cast throws ClassCastException.
        host = (ValvonixActivity) glView.getContext();
    }

    /**
     * A static buffer name shared by every renderer; genBuffer makes a new one only when it is
     * unset or no longer valid.
     */
    static public int[] bufferObjNames = new int[1];

    public void resizeWorld(float widthInDots, float heightInDots) {
    	try {
    		Scene.resizeWorld(widthInDots, heightInDots);
    		// The flag is set only if Scene.resizeWorld did not throw.
    		pendingResize = true;
    	} catch (Exception ex) {
    		Log.e("BotWorld", "Error in resizeWorld");
    		ex.printStackTrace();
    	}
    }

    public void setTextureAtlasPath(String path) {
    	Scene.setTextureAtlasPath(path);
    }

    public void setTexturePath(String path) {
    	try {
    	   Scene.setTexturePath(path);
    	} catch (Exception ex) {
    		Log.e("BotWorld", "Error in set texture path");
    		ex.printStackTrace();
    	}
    }

    public void addTexture(int id, String path) {
    	try {
    		Scene.loadTextureFromJS(id, path);
    	} catch (Exception ex) {
    		Log.e("BotWorld", "Error in addTexture");
    		ex.printStackTrace();
    	}
    }

    public void addTextureAtlas(String atlasDef, String fnName) {
        // The atlas loads synchronously on the caller's thread, and only then is the callback
        // posted to the UI thread.
        Scene.loadTextureAtlas(atlasDef, context);
        sendJavascriptCallback(fnName);
    }

    public void loadAnimation(int id, String path) {
    	try {
    		Scene.loadAnimation(id, path, context);
    	} catch (Exception ex) {
    		Log.e("BotWorld", "Error in loadAnimation");
    		ex.printStackTrace();
    	}
    }

    public int getAnimationLayerIdByName(int animId, String layerName) {
    	// Stays -1 when the animation is unknown or the lookup throws.
    	int id = -1;

    	try {
    		id = Scene.getAnimationLayerIdByName(animId, layerName);
    	} catch (Exception ex) {
    		Log.e("BotWorld", "Error in getAnimationLayerIdByName");
    		ex.printStackTrace();
    	}

    	return id;
    }

    public int getTotalFramesForAnimation(int animationId) {
    	// Stays -1 when the animation is unknown or the lookup throws.
    	int total = -1;

    	try {
    		total = Scene.getTotalFramesForAnimation(animationId);
    	} catch (Exception ex) {
    		Log.e("BotWorld", "Error in getTotalFramesForAnimation");
    		ex.printStackTrace();
    	}

    	return total;
    }

    public void hideAnimationLayer(int animationId, int layerId, boolean hidden) {
    	try {
    		// Stored as {animationId, layerId, hidden ? 1 : 0} and applied in onDrawFrame on the
    		// GL thread. The flag is set after the offer, so a frame that sees it finds the change.
    		animationLayersToHide.offer(new int[] { animationId, layerId, hidden ? 1 : 0 });
    		pendingAnimationLayerHiding = true;
    	} catch (Exception ex) {
    		Log.e("BotWorld", "Error in hideAnimationLayer");
    		ex.printStackTrace();
    	}
    }

    public String getLayerDimensions(int animationId, int layerId, int frameNumber, float multiplyFactor) {
    	return Scene.getLayerDimensions(animationId, layerId, frameNumber, multiplyFactor);
    }

    public void releaseTexture(int textureId) {
        releasedTextureIds.add(textureId);
    }

    public void onPause() {
        // Marks textures for reload, so the next surface callback or frame reloads them.
        pendingTextureLoad = true;
    }

    public void flushQueue() {
        // Drops every queued frame string that has not been drawn yet.
        renderStrings.clear();
    }

    public void setRenderString(String str) {
        // Null and empty strings are ignored and trigger no redraw.
        if (str == null || str.length() == 0) {
            return;
        }

        renderStrings.add(str);
        glView.requestRender();
    }

    public void loadTextures(String fnName) {
        // The callback and the flag are set before the render request is posted, so the requested
        // frame loads the textures and fires the callback.
        texturesLoadedCallback = fnName;
        pendingTextureLoad = true;

        host.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                glView.setVisibility(View.VISIBLE);
                glView.requestRender();
            }
        });
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        long frameStartTs = System.currentTimeMillis();

        // Resets the window once more than 3000 ms have passed since it began and at least one
        // frame was counted. frameLastTimestamp starts at 0, so the second frame ever drawn resets
        // it.
        if ((frameStartTs - frameLastTimestamp) > 3000 && frameCounter > 0) {
            frameLastTimestamp = frameStartTs;
            frameTimeTotal = 0;
            frameCounter = 0;
        }

        if (pendingTextureLoad) {
            loadNewTextures(gl);
        }

        // Scene.resizeWorld only recomputes the scale; applying the new projection needs the GL
        // thread, so it happens here.
        if (pendingResize) {
           Log.e("DERP", "Performing pending resize");
           Scene.updateGLState(gl);
           pendingResize = false;
        }  
        
        if (pendingAnimationLayerHiding) {
        	// Cleared before draining, so a change offered during the drain keeps the flag set.
        	pendingAnimationLayerHiding = false;
        	try {
        		while (animationLayersToHide.size() > 0) {
        			int[] params = animationLayersToHide.poll();
        			// params[2] is 1 for hidden, as encoded in hideAnimationLayer.
        			Scene.hideAnimationLayer(params[0], params[1], params[2] == 1);
        		}
        	} catch (NoSuchElementException nex) {
        		Log.e("BotWorld", "ERROR Queue empty when trying to get animation layer from the layers-to-hide queue.");
        	}
        }

        // The screen is cleared and the modelview reset every frame, even when no string is drawn.
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        // Reset to identity matrix
        gl.glLoadIdentity();

        if (renderStrings.size() > RENDER_STRINGS_MAX_EXPECTED) {
            Log.w(this.getClass().getName(), "Size of render queue is: " + renderStrings.size());
        }

        String data = null;
        // poll() returns null at once when no string is queued (the first frame after the surface
        // is created, or one asked for by loadTextures), and that frame draws nothing. The loop
        // keeps taking while any remain, so only the newest string is drawn and older ones are
        // dropped. With 4 queued, 3 are discarded.
        do {
            try {
                data = renderStrings.poll(0, TimeUnit.MILLISECONDS);
            } catch (InterruptedException ex) {
                Log.e(getClass().getName(), "Drawing frame was interrupted. Render Queue size: " + renderStrings.size() + ". Cause: " + ex.getMessage());
            }
        } while(renderStrings.size() > 0);          

        // Parses the newest string and plays it, with the host's audio control, on the cleared
        // screen.
        if (data != null) {
            FrameParser.parse(data).play(gl, host.audioControl);
        }

        // Adds this frame's elapsed milliseconds to the running total.
        frameTimeTotal += (System.currentTimeMillis() - frameStartTs);
        frameCounter++;
    }

    public void invertView(int invertedView) {
        try {
            Scene.setInvertView(invertedView);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
      // Reads the host again from the view's context, since the surface may be recreated.
      host = (ValvonixActivity) glView.getContext();
      // Loads pending textures, then frees the released ids, then sets the viewport and projection
      // for the new size.
      loadNewTextures(gl);
      Scene.releaseTextures(gl, releasedTextureIds);
      Scene.resizeScreen(gl, width, height);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // pendingTextureLoad starts false, so on the first creation textures load only if one of
        // the callers set the flag earlier.
        gl.glEnable(GL10.GL_TEXTURE_2D);
        loadNewTextures(gl);
        genBuffer(gl);
    }

    private void loadNewTextures(GL10 gl){
    	if (pendingTextureLoad) {
    		Scene.loadTextures(gl, glView.getContext());
    		sendTexturesLoadedCallback();
    		pendingTextureLoad = false;
    	}
    }

    private void sendJavascriptCallback(final String fnName) {
    	host.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // fnName goes into the URL unchanged; for "ready" the page runs window.ready().
                host.cwv.loadUrl("javascript:window." + fnName + "();");
            }
        });
    }

    private void sendTexturesLoadedCallback() {
    	// The callback fires at most once per loadTextures call.
    	if (texturesLoadedCallback != null) {
    		sendJavascriptCallback(texturesLoadedCallback);
    		texturesLoadedCallback = null;
    	}
    }

    private void genBuffer(GL10 gl){
	    if(!(gl instanceof GL11))
	        Log.e(this.getClass().getName(),"gl 11 is not supported on this device");  
    	GL11 gl11=(GL11)gl;
	    if(bufferObjNames == null || bufferObjNames.length == 0) {
	        Log.d("genBuffer", "it was null or not size 0 - " + Arrays.toString(bufferObjNames));
	    	bufferObjNames = new int[1];
	    }
	    int offset = 0;
      // Generates a buffer when there is no name yet or GL no longer knows the stored one, as
      // after the context is lost, and binds it as the array buffer.
      if (bufferObjNames[0] <= 0 || !gl11.glIsBuffer(bufferObjNames[0])) {
        gl11.glGenBuffers(bufferObjNames.length, bufferObjNames, offset);
    	  gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, bufferObjNames[offset]);
      }
    }

}

/*
 * Static holder for world and screen geometry and for the texture and tween registries shared by
 * rendering and touch handling. resizeScreen and resizeWorld keep worldToScreenX and
 * worldToScreenY equal to the screen size divided by the world size. updateGLState pushes the
 * viewport, client states, projection and blending to GL. Touch coordinates are mapped back into
 * world units with the same sizes. Texture and animation calls are forwarded to the registries,
 * and animation lookups answer -1 or null for an unknown id.
 */
package com.dalsarix.terrabotsfe;

import android.content.Context;
import android.util.Log;

import com.valvonix.valvonix.tween.Animation;
import com.valvonix.valvonix.tween.AnimationLayer;
import com.valvonix.valvonix.tween.TweenRegistry;

import java.util.Set;

import javax.microedition.khronos.opengles.GL10;

public class Scene {
	private static TextureRegistry textureRegistry = new TextureRegistry();
	private static TweenRegistry tweenRegistry = new TweenRegistry();	
	private static boolean _invertedView = false;	
	/**
	 * The world measures 30 by 20 units until resizeWorld changes it.
	 */
	private static float worldWidth = 30.0f;
	private static float worldHeight = 20.0f;
	/**
	 * Zero until resizeScreen runs, so until then both scale factors are 0.
	 */
	private static int screenWidth; 
	private static int screenHeight;
	/**
	 * Only ever set to 0, in resizeScreen; they are the viewport origin and are subtracted from
	 * touch coordinates.
	 */
	private static int screenMarginX;
	private static int screenMarginY; 
	/**
	 * Pixels per world unit; a 1080-pixel-wide screen with a 30-unit world gives 36.
	 */
	private static float worldToScreenX;
	private static float worldToScreenY;
	public static void loadTextures(GL10 gl, Context context) {
	    textureRegistry.loadTextures(gl, context);
	}
	public static void setTexturePath(String path) {
	    textureRegistry.setTexturePath(path);
	}
	
	public static void loadAnimation(int animId, String spriteSheetPath, Context context) {
	   tweenRegistry.loadTweenAnimationFromFile(animId, spriteSheetPath, context);	
	}
	
	public static int getAnimationLayerIdByName(int animId, String layerName) {
		Animation anim = tweenRegistry.getAnimationById(animId);
		return anim == null ? -1 : anim.getLayerIdByName(layerName);
	}
	
	public static int getTextureId(String texId) {
	   return textureRegistry.getTextureId(texId);
	}
	
	public static Animation getAnimation(int animId) {
	   return tweenRegistry.getAnimationById(animId);
	}
	
	public static void loadTextureAtlas(String atlasDefPath, Context context) {
	   textureRegistry.loadTextureAtlas(atlasDefPath, context);
	}
	
	public static void loadTextureFromJS(int textureId, String texIdName) {
	   textureRegistry.loadTextureFromJS(textureId, texIdName);
	}
	public static int loadTextureFromAnimation(String spriteSheetPath) {
       return textureRegistry.loadTextureFromAnimation(spriteSheetPath);
    }
	
	public static void releaseTextures(GL10 gl, Set<Integer> textureIds) {
		textureRegistry.releaseTextures(gl, textureIds);
	}
	
	public static Texture currentTexture() {
		return textureRegistry.currentTexture();
	}
	
	public static void setCurrentTexture(int id) {
		textureRegistry.setCurrentTexture(id);
	}
	
	/**
	 * Always changes the registry's current texture, but calls glBindTexture only when the GL
	 * texture id differs from the last one bound.
	 */
	public static void bindTexture(int id, GL10 gl) {
		setCurrentTexture(id);
		int textId = currentTexture().getTextureId();
		if(textureRegistry.getGLCurrentTexId() != textId){
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textId);
			textureRegistry.setGLCurrentTexId(textId);
		}
	}
	
	public static int getTextureIdFromJS(int textId){
		return textureRegistry.getTextureIdFromJS(textId);
	}
	
	public static int getTextureIdFromAnimation(int animId){
		return textureRegistry.getTextureIdFromAnimation(animId);
	}
	
	// When set, the projection is mirrored horizontally.
	public static boolean isViewInverted() {
		return _invertedView;
	}
	public static void setInvertView(int invertedView) {
		// Any nonzero value inverts; the change reaches GL only when setupWorldMatrices next runs
		// through updateGLState.
		_invertedView = invertedView != 0;
	}
	
	public static void resizeWorld(float width, float height) {
	    worldWidth = width;
	    worldHeight = height;
	    // Uses the last screen size; 1920 by 1080 with a 40-by-20 world gives 48 and 54.
	    worldToScreenX = screenWidth / worldWidth;
	    worldToScreenY = screenHeight / worldHeight;
	}
	
	public static void resizeScreen(GL10 gl, int width, int height) {
		screenHeight = height;
		screenWidth = width;
		screenMarginX = 0;
        screenMarginY = 0;
		worldToScreenX = screenWidth / worldWidth;
        worldToScreenY = screenHeight / worldHeight;
        // Called from onSurfaceChanged on the GL thread, so the new size is applied at once.
        updateGLState(gl);
    }
	
	public static void updateGLState(GL10 gl) {
		gl.glClearColor(0.0f, 0.0f, 0.0f, 1);
		gl.glViewport(screenMarginX, screenMarginY, screenWidth, screenHeight);
		
		// Vertex and texture-coordinate arrays stay enabled for every draw.
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		
		setupWorldMatrices(gl);
		
		// Disable features that won't be used this program.
		gl.glDisable(GL10.GL_LIGHTING);
		gl.glEnable(GL10.GL_BLEND);
	    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glDisable(GL10.GL_DEPTH_TEST);
    }
	
	public static float normalizeTouchX(float screenX) {
		// With a margin of 0, a 1080-pixel width and a 30-unit world, x = 540 maps to 15.
		return (screenX - screenMarginX) / screenWidth * worldWidth;
	}
	
	public static float normalizeTouchY(float screenY) {
		return (screenY - screenMarginY) / screenHeight * worldHeight;
	}
	
	public static float worldToScreenX() {
		return worldToScreenX;
	}
	public static float worldToScreenY() {
		return worldToScreenY;
	}
	
	public static float worldHeight() {
		return worldHeight;
	}
	
	private static void setupWorldMatrices(GL10 gl) {
		// A null gl leaves the GL matrices unchanged.
		if (gl != null){
			gl.glMatrixMode(GL10.GL_PROJECTION);
			gl.glLoadIdentity();
			
			if (_invertedView) {
				// The scale multiplies the matrix before glOrthof, so it flips the projected
				// result: world x = 0 lands on the right edge.
				gl.glScalef(-1, 1, 1); // Mirror horizontally
			}			
			// (left, right, bottom, top, near, far)
			gl.glOrthof(0.0f, worldWidth, worldHeight, 0f, 0f, 1f);
			// Later transforms go to the modelview matrix, which onDrawFrame resets each frame.
			gl.glMatrixMode(GL10.GL_MODELVIEW);
		}
    }
	
	/**
	 * Returns -1 for an unknown animation or if the lookup throws.
	 */
	public static int getTotalFramesForAnimation(int animationId) {
    	try {
    		Animation anim = tweenRegistry.getAnimationById(animationId);
    		if (anim != null) {
        		return anim.getTotalFrames();
    		}
    	} catch (Exception ex) {
    		Log.e("BotWorld", "get total frames for animation: " + animationId);
    		ex.printStackTrace();
    	}
    	
    	return -1;
    }
	
	public static void hideAnimationLayer(int animationId, int layerId, boolean hidden) {
		Animation anim = tweenRegistry.getAnimationById(animationId);
		// Assumes the layer exists; an animation that is not loaded is left alone. It runs on the
		// GL thread from the queued layer changes.
		if (anim != null) {
			AnimationLayer layer = anim.getLayer(layerId);
			layer.setHidden(hidden);
		}
	}
	
	public static String getLayerDimensions(int animationId, int layerId, int frameNumber, float multiplyFactor) {
		Animation anim = tweenRegistry.getAnimationById(animationId);
		// Returns null when the animation is not loaded.
		return anim == null ? null : anim.getLayerDimensions(layerId, frameNumber, multiplyFactor);
	}
	
	public static void setTextureAtlasPath(String atlasPath) {
		textureRegistry.setTextureAtlasPath(atlasPath);
	}
}

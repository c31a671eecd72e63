/*
 * Loads tween animations from JSON files into a fixed table of numbered slots and caches them by
 * file path.
 */
package com.valvonix.valvonix.tween;

import android.content.Context;

import com.dalsarix.terrabotsfe.AndroidFileUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class TweenRegistry {

	public static final int NUM_OF_ANIMATIONS = 200;
	/**
	 * Ids index this array directly, so only 0 to 199 are valid; other ids throw.
	 */
	private Animation[] animations = new Animation[NUM_OF_ANIMATIONS];
	private HashMap<String, Animation> animationsMap = new HashMap<String, Animation>();

	public void loadTweenAnimationFromFile(int id, String path, Context context) {
		// Loads are cached by path. Loading an already-loaded path under a new id gives that id
		// the cached animation.
		if (animationsMap.get(path) == null)
		{
			String jsonFileText = AndroidFileUtils.readFileToString(path, context);
			try {
				JSONObject tweenAnimationJSONObject = new JSONObject(jsonFileText);
				// If parsing fails, the slot keeps its previous value and nothing is cached, so a
				// later load of the same path tries again.
				animations[id] = new Animation(tweenAnimationJSONObject);
				animationsMap.put(path, animations[id]);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// Several ids can share one Animation object, so a layer change made through one id is
			// seen through the others.
			animations[id] = animationsMap.get(path);
		}
		
	}
	
	public Animation getAnimationById(int id) {
		return animations[id];
	}
}

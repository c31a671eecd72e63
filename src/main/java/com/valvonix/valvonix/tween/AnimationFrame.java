/*
 * An immutable description of one layer frame: sprite, texture id, frame index, position, size,
 * pivot, scale, rotation in degrees and alpha. The JSON constructor reads a sparse keyframe, whose
 * index is the frame number it applies at and whose texture id is -1. The full constructor is used
 * when frames are interpolated from those keyframes with a loaded texture id, and when a frame is
 * copied with a code-set rotation.
 */
package com.valvonix.valvonix.tween;

import org.json.JSONException;
import org.json.JSONObject;

public final class AnimationFrame {
	public final int texId;
	public final String spriteName;
	public final int index;
	public final float posX, posY, width, height, pivotX, pivotY, scaleX,
			scaleY, rotate, alpha;

	public AnimationFrame(String spriteName, int texId, int index, float posX,
			float posY, float width, float height, float pivotX, float pivotY,
			float scaleX, float scaleY, float rotate, float alpha) {
		this.spriteName = spriteName;
		this.texId = texId;
		this.index = index;
		this.posX = posX;
		this.posY = posY;
		this.width = width;
		this.height = height;
		this.pivotX = pivotX;
		this.pivotY = pivotY;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.rotate = rotate;
		this.alpha = alpha;
	}

	public AnimationFrame(JSONObject fromFrameObject) throws JSONException {
		this.spriteName = fromFrameObject.getString("spriteName");
		// The keyframe's frame number; interpolation steps measure distance from it, so keyframes
		// are expected in rising order.
		this.index = fromFrameObject.getInt("index");
		// No texture is loaded when parsing; AnimationLayer builds its drawable frames with an id
		// from Scene.loadTextureFromAnimation instead.
		this.texId = -1;
		this.posX = (float) fromFrameObject.getJSONObject("pos").getDouble("x");
		this.posY = (float) fromFrameObject.getJSONObject("pos").getDouble("y");
		this.width = (float) fromFrameObject.getJSONObject("size").getDouble(
				"width");
		this.height = (float) fromFrameObject.getJSONObject("size").getDouble(
				"height");
		this.pivotX = (float) fromFrameObject.getJSONObject("pivot").getDouble(
				"x");
		this.pivotY = (float) fromFrameObject.getJSONObject("pivot").getDouble(
				"y");
		this.scaleX = (float) fromFrameObject.getJSONObject("scale").getDouble(
				"x");
		this.scaleY = (float) fromFrameObject.getJSONObject("scale").getDouble(
				"y");
		this.rotate = (float) fromFrameObject.getDouble("rotate");

		this.alpha = (float) fromFrameObject.getDouble("alpha");
	}
}

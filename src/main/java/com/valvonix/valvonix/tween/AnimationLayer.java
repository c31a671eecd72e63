package com.valvonix.valvonix.tween;

import com.dalsarix.terrabotsfe.Scene;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnimationLayer {
	private AnimationFrame[] keyframes = null;
	private AnimationFrame[] frames = null;
	private String name;
	private boolean hidden = false;
	/**
	 * Null means rotation follows the keyframes. Any set value overrides rotation for every frame.
	 */
	private Float ccFrameRotation = null; 
	
	public AnimationLayer(JSONObject fromLayerObject, int totalFrames)
			throws JSONException {
		try {
		this.name = fromLayerObject.getString("name");
		} catch (JSONException e) {
			this.name = "";
		}
		JSONArray layerJSONArray = fromLayerObject.getJSONArray("keyFrames");
		this.keyframes = new AnimationFrame[layerJSONArray.length()];
		for (int i = 0; i < layerJSONArray.length(); i++) {
			this.keyframes[i] = new AnimationFrame(
					(JSONObject) layerJSONArray.get(i));
		}

		// After this, getFrame accepts indices 0 to totalFrames - 1.
		expandKeyframes(totalFrames);
	}

	public AnimationFrame getFrame(int frameIndex) {
		return frames[frameIndex];
	}
	
	public boolean isCodeControlled() {
		return ccFrameRotation != null;
	}
	
	public void setCCFrameRotation(float angle) {
		this.ccFrameRotation = angle;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
	
	public boolean isHidden() {
		return hidden;
	}

	private float normalizeAngle(float angle) {
		// Java's % keeps the sign, so -30 stays -30 here and becomes 330 below.
		angle = angle % 360;
        if (angle < 0.0f) {
            angle = angle + 360.0f;
        }
        return angle;
	}
	
	// Keyframes are sparse frame descriptors.
	// For example 5 keyframes loaded from JSON could be expanded into 200 frames,
	// when there are 200 frames in total.
	// Just imagine two keyframes: [100, posX: 10],[170, posX: 50].
	// They tell at the 100th frame the Pos X is 10 and at the 170th it is 50.
	// But what about the 101,102,..... frames?
	// The next method does that: linear and angular interpolation from the ...
	// ... known control points (keyframes).
	private void expandKeyframes(int totalFrames) {
		frames = new AnimationFrame[totalFrames];
		int keyframeIndex = -1;
		AnimationFrame f1 = null, f2 = null;
		float posXDelta = 0, posYDelta = 0, scaleXDelta = 0, scaleYDelta = 0, rotateDelta = 0, alphaDelta = 0;
		for (int i = 0; i < totalFrames; i++) {
			// After the last keyframe (f2 == f1) the layer holds that keyframe
			if (f1 == null || (f2 != f1 && i >= f2.index)) {
				keyframeIndex += 1;
				f1 = keyframes[keyframeIndex];
				if (keyframeIndex < keyframes.length - 1) {
					f2 = keyframes[keyframeIndex + 1];
				} else {
					f2 = f1;
				}

				// Divide the total delta by the num. of frames for each prop.
				// and store the result as float.
				int framesTo = f2.index != f1.index ? f2.index - f1.index : 1;
				posXDelta = ((f2.posX - f1.posX) / framesTo);
				posYDelta = ((f2.posY - f1.posY) / framesTo);
				scaleXDelta = ((f2.scaleX - f1.scaleX) / framesTo);
				scaleYDelta = ((f2.scaleY - f1.scaleY) / framesTo);
				
				

				// The magnitude of the turn is capped at 180 degrees.
				float angleDeltaPositive = normalizeAngle(f2.rotate - f1.rotate);
				if (angleDeltaPositive > 180.0f) {
					angleDeltaPositive = 360.0f - angleDeltaPositive;
				}
				float signedAngleDelta = normalizeAngle(f2.rotate - f1.rotate) > 180.0f ? -angleDeltaPositive : angleDeltaPositive;
				rotateDelta = (signedAngleDelta) / framesTo;


				alphaDelta = ((f2.alpha - f1.alpha) / framesTo);
			}
			// Only position, scale, rotation and alpha are interpolated. Sprite, size and pivot
			// come from the earlier keyframe, and the texture is looked up per frame.
			frames[i] = new AnimationFrame(f1.spriteName, 
					Scene.loadTextureFromAnimation("tween_textures/" + f1.spriteName
							+ ".png"), 0,
					f1.posX + ((i - f1.index) * posXDelta), f1.posY
							+ ((i - f1.index) * posYDelta), f1.width, f1.height,
					f1.pivotX, f1.pivotY, f1.scaleX
							+ ((i - f1.index) * scaleXDelta), f1.scaleY
							+ ((i - f1.index) * scaleYDelta),	f1.rotate	+ ((i - f1.index) * rotateDelta),
					f1.alpha + ((i - f1.index) * alphaDelta));
		}
	}
	
	public String getName() {
		return name;
	}

	/**
	 * Returns a copy of the precomputed frame with its rotation replaced when an override is set.
	 */
	public AnimationFrame computeCodeControlledFrame(int frameId) {
		
		AnimationFrame origFrame = frames[frameId];
		
		return new AnimationFrame(origFrame.spriteName, origFrame.texId, 
				origFrame.index, origFrame.posX, origFrame.posY, origFrame.width, origFrame.height, origFrame.pivotX, origFrame.pivotY,
				origFrame.scaleX, origFrame.scaleY, ccFrameRotation != null ? ccFrameRotation : origFrame.rotate, origFrame.alpha);
	}
}

/*
 * Holds one tween clip parsed from JSON: frame count, size, clip scale and its layers. The
 * constructor reads the header first, because each layer is given the total frame count to expand
 * its keyframes into one frame per index. Renderers read the public size, scale and layers to
 * place each layer, and getLayerDimensions uses the same scaling to report a layer's box as a JSON
 * string.
 */
package com.valvonix.valvonix.tween;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Animation {

	private int frameRate;
	private int totalFrames;
	public float width;
	public float height;
	public float scaleX, scaleY;
	public AnimationLayer[] layers = null;

	/**
	 * Converts clip units to game units; a clip width of 100 becomes 5 units.
	 */
	public static final float FLASH_TO_GAME_SCALE = 0.05f;

	public Animation(JSONObject fromClipObject) throws JSONException {
		try {
			// Each required key must be present, or the JSON getters throw and construction fails.
			this.frameRate = fromClipObject.getInt("frameRate");
			this.totalFrames = fromClipObject.getInt("totalFrames");
			this.width = (float) fromClipObject.getJSONObject("size")
					.getDouble("width");
			this.height = (float) fromClipObject.getJSONObject("size")
					.getDouble("height");
			this.scaleX = (float) fromClipObject.getJSONObject("scale")
					.getDouble("x");
			this.scaleY = (float) fromClipObject.getJSONObject("scale")
					.getDouble("y");

			JSONArray layersJSONArray = fromClipObject.getJSONArray("layers");
			this.layers = new AnimationLayer[layersJSONArray.length()];
			for (int i = 0; i < this.layers.length; i++) {
				// getTotalFrames already holds the value read above, so every layer expands to the
				// same frame count.
				this.layers[i] = new AnimationLayer(
						(JSONObject) layersJSONArray.get(i), getTotalFrames());
			}
		} catch (Exception e) {
			// A parse error is printed and handed on, so that a half-built clip is not kept.
			e.printStackTrace();
			// Any failure, including a cast of a non-object layer entry, reaches callers as a
			// JSONException.
			throw new JSONException(e.toString());
		}
	}

	public int getLayerIdByName(String name) {
		for (int i = 0; i < this.layers.length; i++) {
			// Matches names without regard to case and returns the first match, or -1 when no
			// layer has the name.
			if (this.layers[i].getName().equalsIgnoreCase(name)) {
				return i;
			}
		}
		return -1;
	}

	public void setCCFrameRotation(int id, float angle) {
		// An index outside the layer array throws rather than returning null; the null check only
		// covers an empty slot.
		AnimationLayer layer = getLayer(id);
		if (layer != null) {
			layer.setCCFrameRotation(angle);
		}
	}

	public AnimationLayer getLayer(int index) {
		return layers[index];
	}

	public int getTotalFrames() {
		return this.totalFrames;
	}

	// Returns the layer's bounding box at the given frame as a JSON string.
	public String getLayerDimensions(int layerIndex, int frameIndex, float tweenZoom)
	{
		 AnimationLayer layer = layers[layerIndex];
		 AnimationFrame frame = layer.getFrame(frameIndex);

		 // Combines the unit conversion, zoom, clip scale and per-frame scale; at zoom 1 with both
		 // scales 1 this is 0.05.
		 float widthScale = FLASH_TO_GAME_SCALE * tweenZoom * scaleX * frame.scaleX;
		 float heightScale = FLASH_TO_GAME_SCALE * tweenZoom * scaleY * frame.scaleY;

		 float posX = frame.posX * tweenZoom * FLASH_TO_GAME_SCALE * this.scaleX;
		 float posY = frame.posY * tweenZoom * FLASH_TO_GAME_SCALE * this.scaleY;
		 float width = frame.width * widthScale;
		 float height = frame.height * heightScale;
		 float pivotx = frame.pivotX * widthScale;
		 float pivoty = frame.pivotY * heightScale;

		 StringBuilder sb = new StringBuilder();

		 // The box's x is the frame position minus its scaled pivot: posX 100 and pivotX 20 at
		 // factor 0.05 give 5 - 1 = 4.
		 sb.append("{ \"x\": ");   sb.append(posX - pivotx);       sb.append(", ");
		 sb.append("\"y\": ");     sb.append(posY - pivoty);       sb.append(", ");
		 sb.append("\"width\": "); sb.append(width);               sb.append(", ");
		 sb.append("\"height\": ");sb.append(height);              sb.append(" }");

		 return sb.toString();
	}
}

/*
 * Keeps the textures the page asks for, reads atlas definitions, and uploads images to GL on
 * demand. Registration and atlas reading only fill maps; loadTextures later does the GL work on
 * the GL thread, and releaseTextures deletes names there. Atlas data must be read before
 * loadTextures meets a frame's path, because a texture that already has a GL name is never looked
 * at again.
 */
package com.dalsarix.terrabotsfe;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.SparseIntArray;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;

/**
 * Every distinct image path is one Texture under one registry id, its index here. The page's own
 * texture ids map onto registry ids.
 */
public class TextureRegistry {
	/**
	 * Never shrinks, so a registry id stays valid for the registry's life; release only clears GL
	 * names.
	 */
	private final List<Texture> textures = new ArrayList<Texture>();
	private final Map<String, Integer> idsByPath = new HashMap<String, Integer>();
	/**
	 * Several page ids share one registry id when they name the same path; loading a page id again
	 * re-points it.
	 */
	private final SparseIntArray idsFromJS = new SparseIntArray();
	// An atlas frame's path to its atlas's image path and its crop {x, y, width, height}.
	private final Map<String, String> atlasImages = new HashMap<String, String>();
	private final Map<String, float[]> atlasCrops = new HashMap<String, float[]>();
	private String texturePath = "";
	private String textureAtlasPath = "";
	// Each uploaded image's asset path to its GL name.
	private final Map<String, Integer> glNamesByImage = new HashMap<String, Integer>();
	private int currentTexture = -1;
	/**
	 * Kept equal to GL's actual binding: upload binds the new name and records it, and release
	 * zeroes it when that name is deleted.
	 */
	private int glCurrentTexId = 0;

	public void setTexturePath(String path) {
		texturePath = path;
	}

	public void setTextureAtlasPath(String path) {
		textureAtlasPath = path;
	}

	public void loadTextureFromJS(int jsId, String path) {
		idsFromJS.put(jsId, register(path));
	}

	public int loadTextureFromAnimation(String path) {
		return register(path);
	}

	private int register(String path) {
		Integer id = idsByPath.get(path);
		if (id == null) {
			// Ids run from 0 in order of first sight: "a.png" gets 0, "b.png" 1, and "a.png" again
			// 0.
			id = textures.size();
			textures.add(new Texture(path));
			idsByPath.put(path, id);
		}
		return id;
	}

	public int getTextureId(String path) {
		Integer id = idsByPath.get(path);
		return id == null ? -1 : id;
	}

	public int getTextureIdFromJS(int jsId) {
		return idsFromJS.get(jsId, -1);
	}

	public int getTextureIdFromAnimation(int id) {
		return id >= 0 && id < textures.size() ? id : -1;
	}

	/**
	 * Reads a TexturePacker hash definition: each frame's path is drawn from the atlas image,
	 * cropped to its frame.
	 */
	public void loadTextureAtlas(String atlasDefPath, Context context) {
		try {
			JSONObject def = new JSONObject(AndroidFileUtils.readFileToString(textureAtlasPath + atlasDefPath, context));
			JSONObject meta = def.getJSONObject("meta");
			// Only the image path takes the prefix; frame keys are stored as written, so a
			// texture's registered path must equal its key exactly to be cropped.
			String image = textureAtlasPath + meta.getString("image");
			float width = (float) meta.getJSONObject("size").getDouble("w");
			float height = (float) meta.getJSONObject("size").getDouble("h");
			JSONObject frames = def.getJSONObject("frames");
			for (Iterator<String> paths = frames.keys(); paths.hasNext();) {
				String path = paths.next();
				JSONObject frame = frames.getJSONObject(path).getJSONObject("frame");
				atlasImages.put(path, image);
				// Pixel rectangles become shares of the atlas image: a 32x16 frame at (16, 0) in a
				// 64x64 image gives {0.25, 0, 0.5, 0.25}.
				atlasCrops.put(path, new float[] { frame.getInt("x") / width, frame.getInt("y") / height,
						frame.getInt("w") / width, frame.getInt("h") / height });
			}
		} catch (Exception ex) {
			// Frames stored before the failure stay in the maps; a missing file gives null text,
			// which fails in the JSONObject constructor and also ends here.
			Log.e("BotWorld", "Error in texture atlas " + atlasDefPath, ex);
		}
	}

	/**
	 * Runs on the GL thread: uploads each texture that has no GL name yet. Frames of one atlas share
	 * its image's GL name.
	 */
	public void loadTextures(GL10 gl, Context context) {
		for (Texture texture : textures) {
			if (texture.glName != 0) {
				continue;
			}
			String image = atlasImages.get(texture.path);
			if (image == null) {
				image = texturePath + texture.path;
			} else {
				float[] crop = atlasCrops.get(texture.path);
				texture.cropX = crop[0];
				texture.cropY = crop[1];
				texture.cropWidth = crop[2];
				texture.cropHeight = crop[3];
			}
			Integer glName = glNamesByImage.get(image);
			if (glName == null) {
				// A failed upload returns 0, which is not stored, so the texture keeps name 0 and
				// the next loadTextures tries again.
				glName = upload(gl, context, image);
			}
			texture.glName = glName;
		}
	}

	private int upload(GL10 gl, Context context, String image) {
		Bitmap bitmap;
		try {
			InputStream in = context.getAssets().open(image);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
		} catch (IOException ex) {
			Log.e("BotWorld", "Error loading texture " + image, ex);
			return 0;
		}
		if (bitmap == null) {
			Log.e("BotWorld", "Not an image: " + image);
			return 0;
		}
		int[] names = new int[1];
		gl.glGenTextures(1, names, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, names[0]);
		glCurrentTexId = names[0];
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		// An ARGB_8888 bitmap's pixels are RGBA bytes in memory.
		ByteBuffer pixels = ByteBuffer.allocateDirect(bitmap.getRowBytes() * bitmap.getHeight());
		bitmap.copyPixelsToBuffer(pixels);
		// copyPixelsToBuffer leaves the position at the end, and GL reads from the position, so it
		// goes back to 0.
		pixels.position(0);
		gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, bitmap.getWidth(), bitmap.getHeight(), 0,
				GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixels);
		bitmap.recycle();
		glNamesByImage.put(image, names[0]);
		return names[0];
	}

	/**
	 * Deletes the GL names of the page's textures in jsIds, then empties the set. Textures that
	 * shared a name upload again on the next load.
	 */
	public void releaseTextures(GL10 gl, Set<Integer> jsIds) {
		for (int jsId : jsIds) {
			int id = getTextureIdFromJS(jsId);
			int glName = id < 0 ? 0 : textures.get(id).glName;
			if (glName == 0) {
				continue;
			}
			gl.glDeleteTextures(1, new int[] { glName }, 0);
			// Dropping the entry makes the next loadTextures upload that image anew instead of
			// reusing the deleted name.
			glNamesByImage.values().remove(glName);
			// Every texture with this name, such as all frames of one atlas, loses it; a second
			// page id sharing the name then finds 0, and nothing is deleted twice.
			for (Texture texture : textures) {
				if (texture.glName == glName) {
					texture.glName = 0;
				}
			}
			if (glCurrentTexId == glName) {
				glCurrentTexId = 0;
			}
		}
		// Empties the caller's set, so the same ids are not deleted again; the released textures
		// stay registered and the next loadTextures uploads them again.
		jsIds.clear();
	}

	public Texture currentTexture() {
		return currentTexture < 0 ? null : textures.get(currentTexture);
	}

	public void setCurrentTexture(int id) {
		currentTexture = id;
	}

	public int getGLCurrentTexId() {
		return glCurrentTexId;
	}

	public void setGLCurrentTexId(int glName) {
		glCurrentTexId = glName;
	}
}

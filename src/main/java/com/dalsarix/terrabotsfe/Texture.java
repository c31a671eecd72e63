/*
 * A plain holder that TextureRegistry fills in: it sets the GL name and crop during loadTextures
 * and zeroes the name on release.
 */
package com.dalsarix.terrabotsfe;

/**
 * One image path and, once uploaded, its GL name. An atlas frame shares its atlas's GL name and
 * crops to its part of the atlas image; crop values are shares of the image, 0 to 1.
 */
public class Texture {
	final String path;
	/**
	 * 0 means not uploaded; GL never hands out 0 as a texture name.
	 */
	int glName = 0;
	public float cropX = 0, cropY = 0, cropWidth = 1, cropHeight = 1;

	Texture(String path) {
		this.path = path;
	}

	public int getTextureId() {
		return glName;
	}
}

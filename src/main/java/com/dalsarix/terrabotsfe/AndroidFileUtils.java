/*
 * Reads a whole asset into a String for callers that parse it further, such as
 * TextureRegistry.loadTextureAtlas, which hands the text to JSONObject.
 */
package com.dalsarix.terrabotsfe;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AndroidFileUtils {

	/**
	 * Reads an asset as UTF-8 text; null when it cannot be read.
	 */
	public static String readFileToString(String path, Context context) {
		try {
			InputStream in = context.getAssets().open(path);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] chunk = new byte[4096];
				// Bytes are gathered first and decoded once at the end, so a multi-byte UTF-8
				// character split across two 4096-byte reads still decodes whole.
				for (int n; (n = in.read(chunk)) != -1;) {
					out.write(chunk, 0, n);
				}
				return out.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException ex) {
			Log.e("BotWorld", "Error reading asset " + path, ex);
			return null;
		}
	}
}

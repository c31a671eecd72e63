/*
 * Binds a texture for a draw command: args[0], truncated to int, is mapped through
 * Scene.getTextureIdFromJS and the result is bound on gl.
 */
package com.valvonix.valvonix.parser.impl;

import com.dalsarix.terrabotsfe.Scene;
import com.valvonix.valvonix.parser.Renderer;

import javax.microedition.khronos.opengles.GL10;

public class BindTextureRenderer implements Renderer {
	@Override
	public void execute(GL10 gl, float[] args) {
		assert gl != null;
		Scene.bindTexture(Scene.getTextureIdFromJS((int) args[0]), gl);
	}
}

/*
 * Clips rendering to a rectangle given in world units by scaling it to screen pixels and turning
 * on the GL scissor test, which stays enabled after the call.
 */
package com.valvonix.valvonix.parser.impl;

import com.dalsarix.terrabotsfe.Scene;
import com.valvonix.valvonix.parser.Renderer;

import javax.microedition.khronos.opengles.GL10;

public class ScissorBoxRenderer implements Renderer {

	@Override
	public void execute(GL10 gl, float[] args) {
		assert gl != null;
		setScissorBox(gl, args[0], args[1], args[2], args[3]);
	}
	private static void setScissorBox(GL10 gl, float x, float y, float w, float h) {
		gl.glEnable(GL10.GL_SCISSOR_TEST);
		// GL scissor boxes start at the bottom left, so y is flipped: with world height 20, y = 2
		// and h = 5 the box's bottom edge is at 13 world units.
		gl.glScissor((int)(Scene.worldToScreenX() * x), (int)(Scene.worldToScreenY() * (Scene.worldHeight() - y - h)), (int)(w * Scene.worldToScreenX()), (int)(h * Scene.worldToScreenY()));
	}
}

/*
 * Draws one textured quad from the vertex buffer that the fill command last uploaded, cropped to
 * the current texture's part of its image.
 */
package com.valvonix.valvonix.parser.impl;

import com.dalsarix.terrabotsfe.Scene;
import com.dalsarix.terrabotsfe.Texture;
import com.valvonix.valvonix.parser.Renderer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class DrawQuadCroppedVBORenderer implements Renderer {
	/**
	 * 16 bytes per vertex: x, y, u, v as floats.
	 */
	private static final int STRIDE = 4 * 4;

	@Override
	public void execute(GL10 gl, float[] args) {
		GL11 gl11 = (GL11) gl;
		// args[0] is the quad's offset in the VBO in floats.
		int byteOffset = (int) args[0] * 4;
		Texture texture = Scene.currentTexture();

		// The texture matrix maps the quad's 0..1 coordinates into the texture's crop.
		gl.glMatrixMode(GL10.GL_TEXTURE);
		gl.glLoadIdentity();
		gl.glTranslatef(texture.cropX, texture.cropY, 0);
		// The scale acts before the translation, so crop {0.25, 0, 0.5, 0.25} sends coordinate (1,
		// 1) to (0.75, 0.25).
		gl.glScalef(texture.cropWidth, texture.cropHeight, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);

		gl11.glVertexPointer(2, GL10.GL_FLOAT, STRIDE, byteOffset);
		// u and v start 8 bytes into each vertex, after x and y; at offset 16 floats that is byte
		// 72.
		gl11.glTexCoordPointer(2, GL10.GL_FLOAT, STRIDE, byteOffset + 2 * 4);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
	}
}

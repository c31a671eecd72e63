/*
 * Uploads a fill command's numbers as the vertex buffer's whole contents, which the draw commands
 * then address by offset.
 */
package com.valvonix.valvonix.parser.impl;

import com.dalsarix.terrabotsfe.NativeRenderer;
import com.valvonix.valvonix.parser.Renderer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class FillVBORenderer implements Renderer {
	// Reused from frame to frame, and grown only when a frame needs more room.
	private FloatBuffer vertices = FloatBuffer.allocate(0);

	@Override
	public void execute(GL10 gl, float[] args) {
		GL11 gl11 = (GL11) gl;
		// Four floats a vertex (x, y, u, v), sixteen a quad.
		if (vertices.capacity() < args.length) {
			vertices = ByteBuffer.allocateDirect(args.length * 4)
					.order(ByteOrder.nativeOrder()).asFloatBuffer();
		}
		// clear then flip limit the upload to this command's floats, even when the buffer is still
		// larger from an earlier frame.
		vertices.clear();
		vertices.put(args).flip();
		gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, NativeRenderer.bufferObjNames[0]);
		// The size is in bytes, so 32 floats upload as 128. The buffer stays bound afterwards,
		// which the draw commands' offset pointers rely on.
		gl11.glBufferData(GL11.GL_ARRAY_BUFFER, args.length * 4, vertices, GL11.GL_DYNAMIC_DRAW);
	}
}

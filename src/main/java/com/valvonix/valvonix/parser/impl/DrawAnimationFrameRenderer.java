/*
 * Draws one frame of a loaded tween animation from a flat command array of ten floats. The
 * animation is looked up by id and its origin is shifted from the centre to the corner. When
 * mirroring is requested, the whole draw runs under an x-axis flip that is undone at the end. Each
 * visible layer binds its frame texture, tints it, translates and rotates it inside its own matrix
 * push/pop, and hands a VBO offset to the injected cropped-quad renderer. That offset advances by
 * 16 per drawn layer.
 */
package com.valvonix.valvonix.parser.impl;

import android.util.Log;

import com.dalsarix.terrabotsfe.Scene;
import com.valvonix.valvonix.parser.Renderer;
import com.valvonix.valvonix.tween.Animation;
import com.valvonix.valvonix.tween.AnimationFrame;
import com.valvonix.valvonix.tween.AnimationLayer;

import javax.microedition.khronos.opengles.GL10;

public class DrawAnimationFrameRenderer implements Renderer {

	/**
	 * One-element argument buffer shared by every instance and overwritten before each quad draw,
	 * so no array is allocated per layer.
	 */
	private static final float[] quadArgs = new float[1];
	private final Renderer drawQuadCroppedVBORenderer;

	public DrawAnimationFrameRenderer(Renderer quadCroppedRenderer) {
		assert quadCroppedRenderer != null;
		this.drawQuadCroppedVBORenderer = quadCroppedRenderer;
	}

	@Override
	public void execute(GL10 gl, float[] args) {
		// Argument layout: animation id, frame index, x, y, scale, mirror flag (exactly 1.0 means
		// mirrored), red, green, blue, and starting VBO offset.
		int id = (int) args[0];
		int frameId = (int) args[1];
		float posX = args[2];
		float posY = args[3];
		float scale = args[4];
		boolean drawXInverted = args[5] == 1.0f;
		float red = args[6];
		float green = args[7];
		float blue = args[8];
		int vboOffset = (int) args[9];
		drawFrame(gl, id, frameId, posX, posY, scale, drawXInverted, red,
				green, blue, vboOffset);
	}

	private void drawFrame(GL10 gl, int id, int frameId, float posX,
			float posY, float scale, boolean drawXInverted, float red,
			float green, float blue, int vboOffset) {

		Animation animation = Scene.getAnimation(id);
		// An animation that was never loaded has nothing to draw.
		if (animation == null) {
			return;
		}

		// Offset shift for width
		posX = posX - ((animation.width / 2.0f) * Animation.FLASH_TO_GAME_SCALE * scale);
		posY = posY - ((animation.height / 2.0f) * Animation.FLASH_TO_GAME_SCALE * scale);
		if (drawXInverted) {
			// Under the x flip set just below, world x equals minus drawn x, so the position is
			// negated and then offset by one full scaled clip width.
			posX = -posX
					- (animation.width * scale * Animation.FLASH_TO_GAME_SCALE * animation.scaleX);
			gl.glScalef(-1, 1, 1);
		}

		// A frame index past the animation's length would overrun the layer frame arrays, so the
		// draw is skipped and only logged.
		if (frameId >= animation.getTotalFrames()) {
			Log.e("Botworld",
					"Too short tween detected - aborting draw!");
		} else {
			// Layers are drawn from the last index down to index 0, so lower-indexed layers end up
			// on top.
			for (int i = animation.layers.length - 1; i >= 0; i--) {
				AnimationLayer l = animation.layers[i];
				if (!l.isHidden()) {
					float drawPosX;
					float drawPosY;
					AnimationFrame f;
					// Both branches place the layer the same way; a code-controlled frame differs
					// only in carrying the angle set from code instead of the tweened rotation.
					if (l.isCodeControlled()) {
						f = l.computeCodeControlledFrame(frameId);
						drawPosX = f.posX * scale
								* Animation.FLASH_TO_GAME_SCALE * animation.scaleX;
						drawPosY = f.posY * scale
								* Animation.FLASH_TO_GAME_SCALE * animation.scaleY;
					} else {
						f = l.getFrame(frameId);
						drawPosX = f.posX * scale
								* Animation.FLASH_TO_GAME_SCALE * animation.scaleX;
						drawPosY = f.posY * scale
								* Animation.FLASH_TO_GAME_SCALE * animation.scaleY;
					}

					Scene.bindTexture(f.texId, gl);

					gl.glColor4f(red, green, blue, f.alpha);

					gl.glPushMatrix();
					gl.glTranslatef(posX + drawPosX, posY + drawPosY, 0);
					gl.glRotatef(f.rotate, 0, 0, 1);
					quadArgs[0] = vboOffset;
					drawQuadCroppedVBORenderer.execute(gl, quadArgs);
					// Each drawn layer takes the next quad slot, 16 units further on; hidden
					// layers don't advance it, so slots follow visible layers only.
					vboOffset += 4 * 4;

					gl.glPopMatrix();
					// Resets the tint so the next draw is not coloured by this layer's colour and
					// alpha.
					gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
				}
			}
		}
		// Undoes the mirror applied above, also when the draw was aborted.
		if (drawXInverted) {
			gl.glScalef(-1, 1, 1);
		}
	}
}

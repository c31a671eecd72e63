/*
 * Sets a fixed rotation on one layer of a loaded animation: args[0] is the animation id, args[1]
 * the layer index, args[2] the angle; an unknown animation is ignored.
 */
package com.valvonix.valvonix.parser.impl;

import com.dalsarix.terrabotsfe.Scene;
import com.valvonix.valvonix.parser.Renderer;
import com.valvonix.valvonix.tween.Animation;

import javax.microedition.khronos.opengles.GL10;

public class SetCCFrameRotationRenderer implements Renderer {
	@Override
	public void execute(GL10 gl, float[] args) {
		Animation anim = Scene.getAnimation((int) args[0]);
		if (anim != null) {
			anim.setCCFrameRotation((int)args[1], args[2]);
		}
	}
}

/*
 * Frame calls execute once per command, in string order, on the GL thread.
 */
package com.valvonix.valvonix.parser;

import javax.microedition.khronos.opengles.GL10;

/**
 * One render string command. args holds the command's numbers after its code.
 */
public interface Renderer {
	void execute(GL10 gl, float[] args);
}

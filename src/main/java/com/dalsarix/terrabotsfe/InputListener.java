/*
 * Down, up and move each carry the pointer's id, not its index in the event; ValvonixActivity
 * forwards all three to the page.
 */
package com.dalsarix.terrabotsfe;

/**
 * Receives touches from NativeRenderView, in world units.
 */
public interface InputListener {
	void eventDown(float x, float y, int pointerId);

	void eventUp(float x, float y, int pointerId);

	void eventMove(float x, float y, int pointerId);
}

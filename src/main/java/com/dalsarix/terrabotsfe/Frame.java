/*
 * Runs a parsed render string's commands in order on the GL thread: codes 0 to 5 go to the
 * renderers below and code 6 goes to AudioControl. Order matters, since a fill command must put
 * vertices in the buffer before a draw command reads them by offset. A bad code is logged and
 * skipped, and the commands after it still run.
 */
package com.dalsarix.terrabotsfe;

import android.util.Log;

import com.valvonix.valvonix.parser.Renderer;
import com.valvonix.valvonix.parser.impl.BindTextureRenderer;
import com.valvonix.valvonix.parser.impl.DrawAnimationFrameRenderer;
import com.valvonix.valvonix.parser.impl.DrawQuadCroppedVBORenderer;
import com.valvonix.valvonix.parser.impl.FillVBORenderer;
import com.valvonix.valvonix.parser.impl.ScissorBoxRenderer;
import com.valvonix.valvonix.parser.impl.SetCCFrameRotationRenderer;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * One parsed render string: its commands' codes and, at the same index, their arguments.
 */
public class Frame {
	private static final int PLAY_SOUND = 6;
	/**
	 * One instance serves code 2 directly and code 3 through DrawAnimationFrameRenderer, so both
	 * draw quads the same way.
	 */
	private static final Renderer drawQuadCroppedVBORenderer = new DrawQuadCroppedVBORenderer();
	// Indexed by command code; code 6 plays a sound and has no renderer.
	private static final Renderer[] renderers = {
		new FillVBORenderer(),
		new BindTextureRenderer(),
		drawQuadCroppedVBORenderer,
		new DrawAnimationFrameRenderer(drawQuadCroppedVBORenderer),
		new ScissorBoxRenderer(),
		new SetCCFrameRotationRenderer()
	};

	private final List<Integer> codes;
	private final List<float[]> args;

	Frame(List<Integer> codes, List<float[]> args) {
		this.codes = codes;
		this.args = args;
	}

	public void play(GL10 gl, AudioControl audioControl) {
		for (int i = 0; i < codes.size(); i++) {
			int code = codes.get(i);
			if (code == PLAY_SOUND) {
				// The sound id is cast to int, so "6,8.9" plays id 8.
				audioControl.playSound((int) args.get(i)[0]);
			} else if (code >= 0 && code < renderers.length) {
				renderers[code].execute(gl, args.get(i));
			} else {
				Log.e("BotWorld", "Unknown render command: " + code);
			}
		}
	}
}

/*
 * Base for the Robolectric tests: each test gets a freshly created activity, takes the renderer
 * the activity registered with the page, and drives it by calling the surface and frame callbacks
 * directly on the test thread. Helpers queue render strings, draw one frame and return just the GL
 * calls made since then, recorded as strings.
 */
package com.dalsarix.terrabotsfe;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import gl.RecordingGL;

/**
 * Starts the activity and stands in for the game's page and the GL thread: a 1200x600 surface
 * showing a 30x20 world.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PageTest {
    protected ValvonixActivity activity;
    protected NativeRenderer renderer;
    protected final RecordingGL gl = new RecordingGL();

    @Before
    public void startActivity() {
        activity = Robolectric.buildActivity(ValvonixActivity.class).setup().get();
        renderer = (NativeRenderer) page("NativeRenderer");
        renderer.onSurfaceCreated(gl.gl, null);
        renderer.onSurfaceChanged(gl.gl, 1200, 600);
        // At 1200x600 a world unit is 40 pixels across and 30 down.
        renderer.resizeWorld(30, 20);
    }

    protected Object page(String name) {
        return shadowOf(activity.cwv).getJavascriptInterface(name);
    }

    protected String lastUrl() {
        return shadowOf(activity.cwv).getLastLoadedUrl();
    }

    /** Queues the render strings as the page would, draws one frame and returns its GL calls. */
    protected List<String> drawn(String... renderStrings) {
        int start = gl.calls.size();
        for (String renderString : renderStrings) {
            renderer.setRenderString(renderString);
        }
        renderer.onDrawFrame(gl.gl);
        // Copied, since a subList view goes stale once the recorder adds more calls.
        return new ArrayList<String>(gl.calls.subList(start, gl.calls.size()));
    }

    /** The GL calls of one onSurfaceChanged, where pending textures load. */
    protected List<String> surfaceChanged() {
        int start = gl.calls.size();
        renderer.onSurfaceChanged(gl.gl, 1200, 600);
        return new ArrayList<String>(gl.calls.subList(start, gl.calls.size()));
    }

    protected static int count(List<String> calls, String prefix) {
        int n = 0;
        for (String call : calls) {
            // Counts by prefix, so "glRotatef(" matches any angle.
            n += call.startsWith(prefix) ? 1 : 0;
        }
        return n;
    }
}

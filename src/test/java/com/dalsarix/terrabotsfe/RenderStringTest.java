/*
 * Feeds render strings through the renderer the page uses and checks the GL calls they cause:
 * filling and drawing the VBO, animation frames, scissor boxes, queueing, projection and sounds.
 */
package com.dalsarix.terrabotsfe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.SoundPool;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RenderStringTest extends PageTest {

    @Test
    public void drawsASpriteFromTheVBO() {
        renderer.setTexturePath("textures/");
        renderer.addTexture(13, "c.png");
        renderer.addTexture(14, "d.png");
        renderer.loadTextures("spriteTexturesReady");
        // Textures upload on surface change, so the bind below has a real GL name to use.
        surfaceChanged();

        float[] quads = new float[32];
        StringBuilder fill = new StringBuilder("0");
        for (int i = 0; i < quads.length; i++) {
            quads[i] = i;
            fill.append(',').append(i);
        }
        // 0 fills the VBO with the 32 floats 0 to 31, 1 binds page texture 13, and 2 draws the
        // quad at float offset 16, the second quad.
        List<String> calls = drawn(fill + ";1,13;2,16");

        assertTrue(calls.contains("glBufferData(34962, 128, " + Arrays.toString(quads) + ", 35048)"));
        assertTrue(calls.contains("glBindTexture(3553, " + Scene.currentTexture().getTextureId() + ")"));
        // Offset 16 floats is byte 64 with stride 16; texture coordinates start 8 bytes later, at
        // 72.
        assertTrue(calls.contains("glVertexPointer(2, 5126, 16, 64)"));
        assertTrue(calls.contains("glTexCoordPointer(2, 5126, 16, 72)"));
        assertTrue(calls.contains("glDrawArrays(5, 0, 4)"));
    }

    @Test
    public void drawsEachVisibleLayerOfAnAnimationFrame() {
        renderer.loadAnimation(0, "tweens/tween.json");
        String frame = "3,0,2,10,10,1,0,1,1,1,0";

        List<String> calls = drawn(frame);
        // Animation 0's frame has two visible layers, each with one rotation and one draw, with
        // quads at bytes 0 and 64.
        assertEquals(2, count(calls, "glRotatef("));
        assertEquals(2, count(calls, "glDrawArrays("));
        assertTrue(calls.contains("glVertexPointer(2, 5126, 16, 0)"));
        assertTrue(calls.contains("glVertexPointer(2, 5126, 16, 64)"));

        renderer.hideAnimationLayer(0, 1, true);
        assertEquals(1, count(drawn(frame), "glDrawArrays("));
        renderer.hideAnimationLayer(0, 1, false);
        // With the sixth number set to 1, both layers are drawn mirrored by glScalef(-1, 1, 1).
        assertEquals(2, count(drawn("3,0,12,10,10,1,1,1,1,1,0"), "glScalef(-1.0, 1.0, 1.0)"));

        // Command 5 sets a rotation of 45 for animation 0, and a later string without command 5
        // still draws with it.
        assertTrue(drawn("5,0,1,45;" + frame).contains("glRotatef(45.0, 0.0, 0.0, 1.0)"));
        assertTrue(drawn("3,0,7,10,10,1,0,1,1,1,0").contains("glRotatef(45.0, 0.0, 0.0, 1.0)"));
    }

    @Test
    public void scissorBoxCountsYFromTheBottom() {
        // Box (3, 2) of size 6x4 in world units: x = 3 * 40 = 120, y = 600 - (2 + 4) * 30 = 420,
        // width 240, height 120.
        List<String> calls = drawn("4,3,2,6,4");
        assertTrue(calls.contains("glEnable(3089)"));
        assertTrue(calls.contains("glScissor(120, 420, 240, 120)"));
    }

    @Test
    public void onlyTheNewestQueuedStringIsDrawn() throws InterruptedException {
        // An empty string queued after a real one does not replace it: the real box is still
        // drawn.
        assertEquals(Arrays.asList("glScissor(40, 540, 40, 30)"), scissors(drawn("4,1,1,1,1", "")));
        // Of four queued strings only the last, box (4, 0), is drawn: 4 * 40 = 160 and 600 - 30 =
        // 570.
        assertEquals(Arrays.asList("glScissor(160, 570, 40, 30)"),
                scissors(drawn("4,1,0,1,1", "4,2,0,1,1", "4,3,0,1,1", "4,4,0,1,1")));

        renderer.setRenderString("4,1,1,1,1");
        // flushQueue drops the queued string, so the frame below has nothing to draw.
        renderer.flushQueue();
        int start = gl.calls.size();
        // Runs on another thread with a two-second limit, so a frame that blocked waiting for a
        // string fails the test instead of hanging it.
        Thread glThread = new Thread(new Runnable() {
            public void run() {
                renderer.onDrawFrame(gl.gl);
            }
        });
        glThread.setDaemon(true);
        glThread.start();
        glThread.join(2000);
        assertFalse("a frame with nothing queued must not wait for a string", glThread.isAlive());
        assertEquals(new ArrayList<String>(), scissors(gl.calls.subList(start, gl.calls.size())));
    }

    @Test
    public void worldSizeAndInversionChangeTheNextProjection() {
        renderer.resizeWorld(40, 20);
        // The next projection is an orthographic 40x20 world with y running down.
        assertTrue(drawn("4,0,0,1,1").contains("glOrthof(0.0, 40.0, 20.0, 0.0, 0.0, 1.0)"));

        renderer.invertView(1);
        renderer.resizeWorld(30, 20);
        try {
            List<String> calls = drawn("4,0,0,1,1");
            int ortho = calls.indexOf("glOrthof(0.0, 30.0, 20.0, 0.0, 0.0, 1.0)");
            assertTrue(ortho > 0);
            assertEquals("glScalef(-1.0, 1.0, 1.0)", calls.get(ortho - 1));
        } finally {
            renderer.invertView(0);
        }
    }

    @Test
    @Config(shadows = FdSoundPool.class)
    public void playsTheSoundAddedUnderTheId() {
        AudioControl audio = (AudioControl) page("AudioControl");
        // Both ids load the same file; the shadow numbers the loads 1 and 2, so id 8 maps to sound
        // 2.
        audio.addSound(7, "sounds/beep.wav");
        audio.addSound(8, "sounds/beep.wav");
        FdSoundPool.log.clear();

        drawn("6,8");
        assertEquals(Arrays.asList("play 2"), FdSoundPool.log);
        // Id 9 was never added, so nothing plays and the log is unchanged.
        drawn("6,9");
        assertEquals(Arrays.asList("play 2"), FdSoundPool.log);
    }

    private static List<String> scissors(List<String> calls) {
        List<String> found = new ArrayList<String>();
        for (String call : calls) {
            if (call.startsWith("glScissor(")) {
                found.add(call);
            }
        }
        return found;
    }

    /**
     * Robolectric's SoundPool shadow records no plays of sounds loaded from a file descriptor, as
     * AudioControl loads them: this one numbers such loads from 1 and logs plays and stops.
     */
    @Implements(SoundPool.class)
    public static class FdSoundPool extends ShadowSoundPool {
        static final List<String> log = new ArrayList<String>();
        private int loaded;

        @Implementation
        protected int _load(FileDescriptor fd, long offset, long length, int priority) {
            return ++loaded;
        }

        @Override
        @Implementation
        protected int _play(int soundId, float left, float right, int priority, int loop, float rate) {
            log.add("play " + soundId);
            return 1;
        }

        @Implementation
        protected void stop(int streamId) {
            log.add("stop " + streamId);
        }
    }
}

/*
 * Checks TextureRegistry through the renderer: uploads happen once and at surface change, the page
 * hears back through window callbacks, atlas frames crop one shared image, and tweens answer
 * queries or stay unloaded.
 */
package com.dalsarix.terrabotsfe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

public class TexturesTest extends PageTest {

    @Test
    public void texturesUploadOnceOnTheGLThread() {
        renderer.setTexturePath("textures/");
        renderer.addTexture(3, "a.png");
        renderer.addTexture(4, "b.png");
        renderer.loadTextures("texturesReady");
        // The render view becomes visible as soon as textures are requested, before any upload.
        assertEquals(View.VISIBLE, activity.nativeRenderView.getVisibility());

        List<String> calls = surfaceChanged();
        assertEquals(2, count(calls, "glGenTextures("));
        // 6408 is GL_RGBA and 5121 GL_UNSIGNED_BYTE; a 4x4 image is 4 * 4 * 4 = 64 bytes, an 8x4
        // one 128.
        assertEquals(1, count(calls, "glTexImage2D(3553, 0, 6408, 4, 4, 0, 6408, 5121, buffer[64])"));
        assertEquals(1, count(calls, "glTexImage2D(3553, 0, 6408, 8, 4, 0, 6408, 5121, buffer[128])"));
        // The callback named in loadTextures reaches the page once the upload is done.
        assertEquals("javascript:window.texturesReady();", lastUrl());

        activity.cwv.loadUrl("about:blank");
        renderer.onPause();
        surfaceChanged();
        // After the renderer's onPause, the next surface change sends no callback.
        assertEquals("about:blank", lastUrl());
        renderer.loadTextures("again");
        calls = surfaceChanged();
        // Both textures still have GL names, so a second request uploads nothing.
        assertEquals(0, count(calls, "glTexImage2D("));

        Scene.setCurrentTexture(Scene.getTextureIdFromJS(3));
        int glName = Scene.currentTexture().getTextureId();
        renderer.releaseTexture(3);
        // The delete shows up among the next surface change's GL calls; the name is read
        // beforehand because release zeroes it.
        assertTrue(surfaceChanged().contains("glDeleteTextures(1, [" + glName + "], 0)"));
    }

    @Test
    public void atlasFramesDrawFromTheAtlasImageCropped() {
        renderer.setTextureAtlasPath("atlas/");
        renderer.addTextureAtlas("atlas.json", "atlasReady");
        assertEquals("javascript:window.atlasReady();", lastUrl());
        renderer.loadAnimation(5, "tweens/gem.json");
        renderer.loadTextures("gemReady");
        List<String> upload = surfaceChanged();
        String atlasImage = "glTexImage2D(3553, 0, 6408, 64, 64, 0, 6408, 5121, buffer[16384])";
        // One 64x64 image, 64 * 64 * 4 = 16384 bytes, serves the animation's atlas frame.
        assertEquals(1, count(upload, atlasImage));

        List<String> calls = drawn("3,5,0,10,10,1,0,1,1,1,0");
        int bound = upload.indexOf("glBindTexture(3553, " + Scene.currentTexture().getTextureId() + ")");
        // upload binds, sets two filters and then sends the image, so the image call comes three
        // after the bind.
        assertEquals(atlasImage, upload.get(bound + 3));
        assertTrue(calls.contains("glTranslatef(0.25, 0.0, 0.0)"));
        // Crop 0.25, 0, 0.5, 0.25 on a 64x64 atlas is a 32x16 frame at (16, 0).
        assertTrue(calls.contains("glScalef(0.5, 0.25, 1.0)"));
    }

    @Test
    public void tweensAnswerTheirFramesLayersAndBoxes() throws Exception {
        renderer.loadAnimation(0, "tweens/tween.json");
        assertEquals(12, renderer.getTotalFramesForAnimation(0));
        assertEquals(-1, renderer.getTotalFramesForAnimation(150));
        renderer.loadAnimation(1, "tweens/tween.json");
        assertEquals(12, renderer.getTotalFramesForAnimation(1));
        assertEquals(0, renderer.getAnimationLayerIdByName(0, "ARM"));
        assertEquals(-1, renderer.getAnimationLayerIdByName(0, "leg"));

        JSONObject box = new JSONObject(renderer.getLayerDimensions(0, 1, 5, 2));
        assertEquals(3, box.getDouble("x"), 1e-4);
        assertEquals(1, box.getDouble("y"), 1e-4);
        assertEquals(4, box.getDouble("width"), 1e-4);
        assertEquals(2, box.getDouble("height"), 1e-4);
    }

    @Test
    public void missingOrBrokenTweenFilesStayUnloaded() {
        renderer.loadAnimation(7, "tweens/missing.json");
        renderer.loadAnimation(8, "textures/a.png");
        assertEquals(-1, renderer.getTotalFramesForAnimation(7));
        assertEquals(-1, renderer.getTotalFramesForAnimation(8));
        // Calls on an unloaded animation are ignored, and its commands do not stop the rest of the
        // string: the box at (0, 0) is still drawn.
        renderer.hideAnimationLayer(7, 0, true);
        assertTrue(drawn("3,7,0,10,10,1,0,1,1,1,0;5,7,0,45;4,0,0,1,1").contains("glScissor(0, 570, 40, 30)"));
    }

    @Test
    public void rotationTakesTheShortWayThrough360() {
        renderer.loadAnimation(0, "tweens/tween.json");
        // Frame 9 at 2 degrees a frame from 350 gives 368: the angle keeps rising past 360 instead
        // of wrapping to 8.
        float expected = 350f + 9 * 2f;
        assertTrue(drawn("3,0,9,10,10,1,0,1,1,1,0").contains("glRotatef(" + expected + ", 0.0, 0.0, 1.0)"));
    }
}

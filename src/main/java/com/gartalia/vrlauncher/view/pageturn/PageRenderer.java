/*
 * Draws one TexturedPage, Folding or Scale according to config.effect, on the GL thread and relays
 * its progress to the container. The page's messages arrive on this Handler, which is bound to the
 * thread that built the renderer, so showFirstPage() and stopAnimation() run on that thread. A new
 * surface drops the old texture and asks the container to re-lay out; startAnimation() then
 * captures the view and turns drawing on.
 */
package com.gartalia.vrlauncher.view.pageturn;

import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The page renderer is a convenient interface for attaching a GLSurfaceView to
 * render a textured page.
 */

public class PageRenderer implements GLSurfaceView.Renderer {

    private PageContainer container;
    private TexturedPage page;
    private boolean surfaceReady = false;
    public static float[] lightPosition = {0, 0, 100.0f, 0};
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // Half of the animation is done.
                case 10002:
                    container.showFirstPage();
                    break;
                // The animation is done.
                case 10001:
                    container.stopAnimation();
                    break;

            }
        }

    };

    private boolean drawing = false;

    public PageRenderer(PageContainer container, TexturedPage.PageConfig config) {
        super();
        this.container = container;
        switch (config.effect) {
            case Folding:
                page = new FoldingPage(handler, config);
                break;
            case Scale:
                page = new ScalePage(handler, config);
                break;
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Setup various rendering settings.
        gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glClearDepthf(1.0f);
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glDepthFunc(GL10.GL_LEQUAL);
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);

        // We can't upload a texture until a new surface is available, so this
        // tracks that event.
        surfaceReady = true;

        // The reference is dropped without glDeleteTextures, so the next uploadTexture() creates a
        // fresh texture in the new context.
        page.releaseTexture();

        // Posts 1001 to the container's handler rather than touching views from the GL thread.
        container.reset();

    }

    public static float toRadians(float degrees) {
        return (float) Math.PI * degrees / 180.0f;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h) {
        gl.glViewport(0, 0, w, h);

        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        float viewAngle = 45;
        // This is the camera distance at which the 45 degree vertical view spans exactly h at z =
        // 0, making one unit equal one pixel there. For h = 1920 it is 960 / tan(22.5°), about
        // 2318. The far plane is raised to at least eyeY so the page plane is not clipped.
        float eyeY = h / 2.0f / (float) Math.tan(toRadians(viewAngle / 2.0f));

        {
            GLU.gluPerspective(gl, viewAngle, w / (float) h, 0.5f, Math.max(2500.0f, eyeY));
        }

        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();

        {
            GLU.gluLookAt(gl, w / 2.0f, h / 2.0f, eyeY, w / 2.0f, h / 2.0f, 0.0f, 0.0f, 1.0f, 0.0f);
        }

        float half_x = w * 0.5f;
        float half_y = h * 0.5f;
        // A positional light (w = 1) at the screen centre, set after the look-at so it is
        // transformed by it.
        lightPosition = new float[]{half_x, half_y, 0, 1.0f};

        gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_POSITION, lightPosition, 0);
        float[] ambLight = {3.5f, 3.5f, 3.5f, 3.0f};
        gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_AMBIENT, ambLight, 0);
        gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_DIFFUSE, new float[]{1.0f,
                1.0f, 1.0f, 1.0f}, 0);
        gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_SPECULAR, new float[]{0.0f,
                0.0f, 1.0f, 1.0f,}, 0);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        // Clear the colour and depth buffers.
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

        // Stays false until startAnimation() runs with the surface ready; until then each frame is
        // only cleared to transparent.
        if (drawing) {
            page.drawFrame(gl);
        }
    }

    /**
     * startAnimation is called by the UI thread when the view has changed.
     */
    public void startAnimation(View view) {

        // Before onSurfaceCreated the call is dropped; the 1001 relayout or the next frame tick
        // calls it again.
        if (surfaceReady) {
            // Trigger the capture of a new bitmap.
            page.captureView(view, null);
            drawing = true;
        }
    }

    public static void checkError(GL10 gl) {
        int error = gl.glGetError();
        // Any pending GL error aborts the calling thread with the GLU description.
        if (error != GL10.GL_NO_ERROR)
            throw new RuntimeException(GLU.gluErrorString(error));
    }

}

/*
 * Renders video that is decoded into a SurfaceTexture onto the inside of a GLESModel, with the
 * camera at the centre. onSurfaceCreated builds the shader program, an external texture, the
 * SurfaceTexture and a Surface, then hands the Surface to the listener so the decoder can draw
 * into it. The frame-available callback only raises a flag. Each onDrawFrame call on the GL thread
 * then latches the newest frame, rebuilds the view matrix from the angles last given to
 * setCameraOrientation, and draws the model. dispose tells the listener the Surface is gone before
 * it releases it.
 */
package com.garrobex.mobile.sdk.player.view.gles;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.garrobex.mobile.sdk.player.view.VideoSurfaceListener;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the video texture on a model, seen from its centre by a camera that setCameraOrientation
 * turns. Runs on the GL thread.
 */
public final class SceneRenderer implements GLSurfaceView.Renderer {

    /**
     * Transforms each vertex by the combined projection and view matrix and passes its texture
     * coordinate on unchanged.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uMvp;\n"
            + "attribute vec4 aPosition;\n"
            + "attribute vec2 aTexCoord;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  gl_Position = uMvp * aPosition;\n"
            + "  vTexCoord = aTexCoord;\n"
            + "}\n";

    /**
     * A SurfaceTexture's image can only be sampled through samplerExternalOES, which needs the
     * external image extension declared on the first line.
     */
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "uniform samplerExternalOES uTexture;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(uTexture, vTexCoord);\n"
            + "}\n";

    private final GLESModel model;
    private final VideoSurfaceListener videoSurfaceListener;
    private final float[] projection = new float[16];
    private final float[] view = new float[16];
    private final float[] mvp = new float[16];

    /**
     * These are written from other threads, by the caller of setCameraOrientation and by the frame
     * callback, and read on the GL thread, which is why they are volatile.
     */
    private volatile double longitude;
    private volatile double latitude;
    private volatile boolean frameAvailable;

    private int program;
    private int textureId;
    /**
     * Both stay null until onSurfaceCreated runs, and become null again after dispose.
     */
    private SurfaceTexture surfaceTexture;
    private Surface surface;

    public SceneRenderer(@NonNull GLESModel model, @NonNull VideoSurfaceListener videoSurfaceListener) {
        this.model = model;
        this.videoSurfaceListener = videoSurfaceListener;
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        program = linkProgram(compileShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER),
                compileShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));

        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        // External textures take no mipmaps, so only the linear min and mag filters are set.
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture texture) {
                // The callback may arrive on another thread, so it only sets the flag;
                // updateTexImage must run on the GL thread, in onDrawFrame.
                frameAvailable = true;
            }
        });
        surface = new Surface(surfaceTexture);
        // From this call on, the listener can route decoder output to this Surface; before it, no
        // frames arrive.
        videoSurfaceListener.onVideoSurfaceCreated(surface);
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        // Uses a 90° vertical field of view, and Math.max keeps the aspect ratio finite when the
        // height is 0. At 1920 by 1080 the aspect is about 1.78. The far plane at 10 encloses the
        // unit sphere around the camera.
        Matrix.perspectiveM(projection, 0, 90f, (float) width / Math.max(1, height), 0.1f, 10f);
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        if (frameAvailable) {
            // The flag is cleared before updateTexImage, so a frame that arrives during the update
            // raises it again and is latched on the next draw.
            frameAvailable = false;
            surfaceTexture.updateTexImage();
        }
        updateView();
        // The model sits unscaled at the origin, so projection times view is the whole transform.
        Matrix.multiplyMM(mvp, 0, projection, 0, view, 0);

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(program);
        // The uniform and attribute locations are looked up on every frame rather than cached
        // after linking.
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMvp"), 1, false, mvp, 0);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 3, GLES20.GL_FLOAT, false, 0, model.positions);
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, model.textureCoordinates);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        // Draws model.indexCount indices, two triangles per grid cell, read as unsigned shorts
        // from the model's index buffer.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, model.indexCount, GLES20.GL_UNSIGNED_SHORT, model.indices);
    }

    /** Angles in radians: longitude turns left and right, latitude up and down. */
    public void setCameraOrientation(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    /**
     * Acts only once a Surface exists, and the fields are nulled so that a second call does
     * nothing. The listener hears of the loss before the Surface and SurfaceTexture are released.
     */
    public void dispose() {
        if (surface != null) {
            videoSurfaceListener.onVideoSurfaceDestroyed();
            surface.release();
            surfaceTexture.release();
            surface = null;
            surfaceTexture = null;
        }
    }

    /**
     * Called once per frame with the angles read at that moment; the formula matches GLESModel's
     * vertex positions.
     */
    private void updateView() {
        // The camera sits at the centre and looks along the direction the two angles give.
        float x = (float) (Math.cos(latitude) * Math.sin(longitude));
        float y = (float) Math.sin(latitude);
        float z = (float) (-Math.cos(latitude) * Math.cos(longitude));
        // Up is +y, and setLookAtM needs the look direction not to be parallel to it, so latitude
        // must stay strictly between -π/2 and π/2. At longitude 0 and latitude 0 the camera looks
        // along -z; at longitude π/2 it looks along +x.
        Matrix.setLookAtM(view, 0, 0f, 0f, 0f, x, y, z, 0f, 1f, 0f);
    }

    /**
     * Returns the new shader handle for linkProgram to attach.
     */
    private static int compileShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    private static int linkProgram(int vertexShader, int fragmentShader) {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        return program;
    }
}

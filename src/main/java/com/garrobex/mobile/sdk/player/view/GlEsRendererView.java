/*
 * Wraps a GLSurfaceView that draws a GLES model through a SceneRenderer, and forwards dispose and
 * camera-orientation calls to that renderer on the GL thread. Only the three-argument constructor
 * yields a working view, and the others serve layout previews.
 */
package com.garrobex.mobile.sdk.player.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import android.util.AttributeSet;

import com.garrobex.mobile.sdk.player.view.gles.GLESModel;
import com.garrobex.mobile.sdk.player.view.gles.SceneRenderer;

@MainThread
public final class GlEsRendererView extends GLSurfaceView implements VideoRenderer {
    private final SceneRenderer renderer;

    public GlEsRendererView(Context context) {
        this(context, null);
    }

    public GlEsRendererView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Outside the layout editor this constructor throws, so inflating the view from XML at
        // runtime fails. In edit mode the renderer stays null.
        if (!isInEditMode()) {
            throw new UnsupportedOperationException();
        }
        renderer = null;
    }

    public GlEsRendererView(@NonNull Context context,
                            @NonNull GLESModel model,
                            @NonNull VideoSurfaceListener videoSurfaceListener) {
        super(context);
        // Requests an OpenGL ES 2.0 context, which has to be set before setRenderer.
        setEGLContextClientVersion(2);
        renderer = new SceneRenderer(model, videoSurfaceListener);
        setRenderer(renderer);
        // Redraws every frame rather than waiting for requestRender.
        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }

    @Override
    public void dispose() {
        // queueEvent runs the call on the GL thread, where the renderer's context is current. This
        // method returns before disposal happens.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.dispose();
            }
        });
    }

    @Override
    public void setCameraOrientation(final double longitude, final double latitude) {
        // Both angles are captured as finals and applied on the GL thread, so the new orientation
        // shows up on a later frame.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.setCameraOrientation(longitude, latitude);
            }
        });
    }
}

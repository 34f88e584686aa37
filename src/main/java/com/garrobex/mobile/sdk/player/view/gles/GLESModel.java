/*
 * Builds a sphere mesh once, in the constructor, and stores it in three direct buffers that
 * SceneRenderer reads when it draws: vertex positions, texture coordinates and triangle indices.
 * The vertices form a grid of stacks by slices, and the indices split each grid cell into two
 * triangles.
 */
package com.garrobex.mobile.sdk.player.view.gles;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * A mesh to draw the video texture on: here the inside of a unit sphere, as triangles with one
 * texture coordinate per vertex (equirectangular video).
 */
public final class GLESModel {

    final FloatBuffer positions;
    final FloatBuffer textureCoordinates;
    final ShortBuffer indices;
    final int indexCount;

    /**
     * The grid has (stacks + 1) by (slices + 1) vertices, so the seam at longitude 2π and each
     * pole get their own copies with their own texture coordinates. For example, stacks 2 and
     * slices 4 give 15 vertices and 48 indices. The indices are shorts that are drawn as unsigned,
     * so the vertex count must stay at or below 65536.
     */
    public GLESModel(int stacks, int slices) {
        int vertexCount = (stacks + 1) * (slices + 1);
        positions = floatBuffer(vertexCount * 3);
        textureCoordinates = floatBuffer(vertexCount * 2);
        for (int stack = 0; stack <= stacks; stack++) {
            // Latitude runs from -π/2 at stack 0, the bottom pole, to π/2 at the last stack.
            double latitude = Math.PI * stack / stacks - Math.PI / 2;
            for (int slice = 0; slice <= slices; slice++) {
                double longitude = 2 * Math.PI * slice / slices;
                positions.put((float) (Math.cos(latitude) * Math.sin(longitude)));
                positions.put((float) Math.sin(latitude));
                // This is the same direction formula as SceneRenderer.updateView, so a camera at
                // given angles looks straight at the vertex built from those angles.
                positions.put((float) (-Math.cos(latitude) * Math.cos(longitude)));
                textureCoordinates.put((float) slice / slices);
                // s runs from 0 to 1 around the sphere, and t falls from 1 at the bottom pole to 0
                // at the top pole.
                textureCoordinates.put(1f - (float) stack / stacks);
            }
        }
        // The buffers are rewound to the start because GL reads them from their current position.
        positions.position(0);
        textureCoordinates.position(0);

        indexCount = stacks * slices * 6;
        indices = ByteBuffer.allocateDirect(indexCount * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        for (int stack = 0; stack < stacks; stack++) {
            for (int slice = 0; slice < slices; slice++) {
                short first = (short) (stack * (slices + 1) + slice);
                // With slices 4, the cell at stack 0, slice 0 uses vertices 0, 5, 1 and 5, 6, 1.
                short second = (short) (first + slices + 1);
                indices.put(first).put(second).put((short) (first + 1));
                indices.put(second).put((short) (second + 1)).put((short) (first + 1));
            }
        }
        indices.position(0);
    }

    private static FloatBuffer floatBuffer(int floats) {
        return ByteBuffer.allocateDirect(floats * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }
}

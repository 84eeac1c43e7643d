/*
 * Turns a Shader's fragment source into a GL program and draws the quad through it. The program is
 * rebuilt only when draw sees a different Shader instance from builtShader, and CameraView resets
 * builtShader when the GL context is new. Each draw sets the viewport, binds the external texture
 * to unit 0, and sets the uniforms sTexture, uTexMatrix, uTurn and uSize. It then draws four
 * vertices as a triangle strip.
 */
package raldano.makeupart.View;

import android.content.Context;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import raldano.makeupart.shader.Shader;

/**
 * Draws the camera's external texture through the current effect's program. CameraView calls
 * draw on its GL thread; setShader may be called from any thread, and the program is built
 * at the next draw.
 */
public class ShaderRenderer {
    /**
     * Turns only the position by uTurn and passes aCoord through as vCoord, from 0 to 1 across the
     * quad. The fragment source is left to use uTexMatrix, sTexture and uSize. A uniform it
     * doesn't declare gets location -1, and GL ignores setting it.
     */
    private static final String VERTEX_SHADER = "attribute vec4 aPosition;\n"
            + "attribute vec2 aCoord;\n"
            + "uniform mat4 uTurn;\n"
            + "varying vec2 vCoord;\n"
            + "void main() {\n"
            + "    gl_Position = uTurn * aPosition;\n"
            + "    vCoord = aCoord;\n"
            + "}\n";
    /** A strip of two triangles covering the view: x, y, then the picture's point. */
    private static final float[] QUAD = {-1, -1, 0, 0, 1, -1, 1, 0, -1, 1, 0, 1, 1, 1, 1, 1};
    /**
     * Four floats, 16 bytes, per vertex: that is the stride given to both attribute pointers.
     */
    private final FloatBuffer quad = ByteBuffer.allocateDirect(QUAD.length * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer().put(QUAD);
    /**
     * Written from any thread by setShader and read once per draw on the GL thread.
     */
    volatile Shader shader;
    /** The effect whose program is built, or null when it must be built again. */
    Shader builtShader;
    /**
     * Stays 0 until the first build; GL ignores deleting program 0.
     */
    private int program;

    public ShaderRenderer(Context context) {
    }

    public void setShader(Shader shader) {
        this.shader = shader;
    }

    /** Draws the picture in texture, seen through texMatrix and turned by turn, at width x height. */
    void draw(int texture, float[] texMatrix, float[] turn, int width, int height) {
        Shader current = shader;
        if (current == null) {
            return;
        }
        // Compares instances, so setting the same Shader object again never rebuilds, while an
        // equal new one does.
        if (current != builtShader) {
            GLES20.glDeleteProgram(program);
            program = buildProgram(current.getFragmentShader());
            builtShader = current;
        }
        GLES20.glViewport(0, 0, width, height);
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sTexture"), 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, texMatrix, 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTurn"), 1, false, turn, 0);
        // uSize is in pixels, so fragment code steps one pixel with 1.0 / uSize. In capture it is
        // the preview size, not the view's.
        GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "uSize"), width, height);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int coord = GLES20.glGetAttribLocation(program, "aCoord");
        // Position reads floats 0 and 1 of each vertex, and the picture point reads floats 2 and
        // 3.
        quad.position(0);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, quad);
        quad.position(2);
        GLES20.glVertexAttribPointer(coord, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glEnableVertexAttribArray(coord);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    private static int buildProgram(String fragmentShader) {
        int program = GLES20.glCreateProgram();
        int vertex = compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fragment = compile(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        // The shaders may be deleted once linked; GL frees them with the program.
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        return program;
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // A failed compile is only logged, and the program is still linked and used.
        if (compiled[0] == 0) {
            Log.e("ShaderRenderer", GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }
}

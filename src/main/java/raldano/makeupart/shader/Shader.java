/*
 * Pairs an effect's list name with a GLSL body, which getFragmentShader wraps in the shared header
 * and a main function to form a complete fragment shader. Subclasses pass only the body through
 * the protected constructor, and the no-argument constructor copies the picture unchanged.
 */
package raldano.makeupart.shader;

/**
 * A live camera effect: its name in the effect list and a GLSL fragment shader that
 * ShaderRenderer runs over the camera's picture. The plain Shader shows the picture as it is.
 */
public class Shader {
    /**
     * What every effect's body may use: vCoord, the point being drawn (0 to 1 on both axes),
     * uSize, the picture's size in pixels, and pick(p), the camera's colour at point p.
     */
    private static final String HEADER = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "uniform samplerExternalOES sTexture;\n"
            + "uniform mat4 uTexMatrix;\n"
            + "uniform vec2 uSize;\n"
            + "varying vec2 vCoord;\n"
            + "vec4 pick(vec2 p) { return texture2D(sTexture, (uTexMatrix * vec4(p, 0.0, 1.0)).xy); }\n";
    private final String name;
    private final String body;

    public Shader() {
        this("No effect", "gl_FragColor = pick(vCoord);");
    }

    protected Shader(String name, String body) {
        this.name = name;
        this.body = body;
    }

    public String getName() {
        return name;
    }

    /**
     * Built fresh on each call; the body becomes main's statements, so it must assign
     * gl_FragColor.
     */
    public String getFragmentShader() {
        return HEADER + "void main() {\n" + body + "\n}\n";
    }
}

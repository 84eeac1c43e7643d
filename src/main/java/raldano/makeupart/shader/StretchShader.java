/*
 * Shrinks each point's sideways offset by 0.5 plus itself, e.g. 0.1 reads from 0.06.
 */
package raldano.makeupart.shader;

/** Stretches the middle of the picture sideways. */
public class StretchShader extends Shader {
    public StretchShader() {
        super("Stretch", "vec2 d = vCoord - 0.5;\n"
                + "d.x *= 0.5 + abs(d.x);\n"
                + "gl_FragColor = pick(0.5 + d);");
    }
}

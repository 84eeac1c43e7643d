/*
 * Inside 0.4 of the centre, scales the offset by sqrt(r / 0.4): r = 0.1 samples at 0.05,
 * magnifying the middle.
 */
package raldano.makeupart.shader;

/** Swells the middle of the picture out like a bubble. */
public class BulgeShader extends Shader {
    public BulgeShader() {
        super("Bulge", "vec2 d = vCoord - 0.5;\n"
                + "float r = length(d);\n"
                + "if (r < 0.4) d *= sqrt(r / 0.4);\n"
                + "gl_FragColor = pick(0.5 + d);");
    }
}

/*
 * Inside 0.4, scales the offset by sqrt(0.4 / r): r = 0.1 samples at 0.2. max avoids dividing by
 * zero at the centre.
 */
package raldano.makeupart.shader;

/** Pinches the middle of the picture in. */
public class PinchShader extends Shader {
    public PinchShader() {
        super("Pinch", "vec2 d = vCoord - 0.5;\n"
                + "float r = length(d);\n"
                + "if (r < 0.4) d *= sqrt(0.4 / max(r, 0.001));\n"
                + "gl_FragColor = pick(0.5 + d);");
    }
}

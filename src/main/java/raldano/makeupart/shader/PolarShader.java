/*
 * Samples at each point's angle around the middle (0 to 1) and its doubled distance there.
 */
package raldano.makeupart.shader;

/** Unrolls the picture around its middle: the angle across, the distance up. */
public class PolarShader extends Shader {
    public PolarShader() {
        super("Polar", "vec2 d = vCoord - 0.5;\n"
                + "gl_FragColor = pick(vec2(atan(d.y, d.x) / 6.2832 + 0.5, length(d) * 2.0));");
    }
}

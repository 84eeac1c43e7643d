/*
 * Weights the centre 2 and four picks 3 pixels away 1 each, dividing by the total of 6.
 */
package raldano.makeupart.shader;

/** Blurs the picture with five samples. */
public class FastBlurShader extends Shader {
    public FastBlurShader() {
        super("Fast blur", "vec2 s = 3.0 / uSize;\n"
                + "gl_FragColor = (2.0 * pick(vCoord) + pick(vCoord + vec2(s.x, 0.0)) + pick(vCoord - vec2(s.x, 0.0))\n"
                + "        + pick(vCoord + vec2(0.0, s.y)) + pick(vCoord - vec2(0.0, s.y))) / 6.0;");
    }
}

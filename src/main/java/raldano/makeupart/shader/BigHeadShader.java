/*
 * Within 0.3 of the centre, scales the sampling offset from 0.6 at the centre to 1.0 at the rim; r
 * = 0.15 samples at 0.8 of its distance.
 */
package raldano.makeupart.shader;

/** Blows the middle of the picture up evenly, blending back at its rim. */
public class BigHeadShader extends Shader {
    public BigHeadShader() {
        super("Big head", "vec2 d = vCoord - 0.5;\n"
                + "float r = length(d);\n"
                + "if (r < 0.3) d *= mix(0.6, 1.0, r / 0.3);\n"
                + "gl_FragColor = pick(0.5 + d);");
    }
}

/*
 * Scales the offset by 1.5 - 2|d|²: 1.5 at the centre, 1.0 at edge midpoints where |d|² = 0.25.
 */
package raldano.makeupart.shader;

/** Bends the whole picture inwards, the fisheye turned about. */
public class FisheyeReverseShader extends Shader {
    public FisheyeReverseShader() {
        super("Reverse fisheye", "vec2 d = vCoord - 0.5;\n"
                + "gl_FragColor = pick(0.5 + d * (1.5 - 2.0 * dot(d, d)));");
    }
}

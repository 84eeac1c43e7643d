/*
 * Scales the offset by 0.5 + 2|d|²: the centre is magnified twice, and edge midpoints stay put.
 */
package raldano.makeupart.shader;

/** Bends the whole picture outwards, as a fisheye lens does. */
public class FisheyeShader extends Shader {
    public FisheyeShader() {
        super("Fisheye", "vec2 d = vCoord - 0.5;\n"
                + "gl_FragColor = pick(0.5 + d * (0.5 + 2.0 * dot(d, d)));");
    }
}

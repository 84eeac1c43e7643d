/*
 * Samples the mirrored x for each point, so 0.2 reads from 0.8.
 */
package raldano.makeupart.shader;

/** Turns the picture left to right. */
public class ReverseShader extends Shader {
    public ReverseShader() {
        super("Reverse", "gl_FragColor = pick(vec2(1.0 - vCoord.x, vCoord.y));");
    }
}

/*
 * vCoord 0 maps to 0.25 and 1 to 0.75, so the middle half fills the view.
 */
package raldano.makeupart.shader;

/** Zooms twice into the middle of the picture. */
public class EnlargeShader extends Shader {
    public EnlargeShader() {
        super("Enlarge", "gl_FragColor = pick(0.5 + (vCoord - 0.5) * 0.5);");
    }
}

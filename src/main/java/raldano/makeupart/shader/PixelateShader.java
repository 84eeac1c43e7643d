/*
 * Snaps each point to its 16-pixel block's centre, giving each block one colour.
 */
package raldano.makeupart.shader;

/** Shows the picture in blocks of 16 pixels. */
public class PixelateShader extends Shader {
    public PixelateShader() {
        super("Pixelate", "vec2 block = 16.0 / uSize;\n"
                + "gl_FragColor = pick((floor(vCoord / block) + 0.5) * block);");
    }
}

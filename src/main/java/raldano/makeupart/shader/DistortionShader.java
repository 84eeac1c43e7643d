/*
 * Shifts each sample by up to 0.02; x depends on y and y on x, repeating every 2π/30 ≈ 0.21 of the
 * picture.
 */
package raldano.makeupart.shader;

/** Ripples the picture with crossing sine waves. */
public class DistortionShader extends Shader {
    public DistortionShader() {
        super("Distortion", "gl_FragColor = pick(vCoord + 0.02 * vec2(sin(vCoord.y * 30.0), cos(vCoord.x * 30.0)));");
    }
}

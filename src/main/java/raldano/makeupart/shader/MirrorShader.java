/*
 * x above 0.5 samples at 1 - x, so 0.8 shows 0.2.
 */
package raldano.makeupart.shader;

/** Mirrors the left half of the picture onto the right. */
public class MirrorShader extends Shader {
    public MirrorShader() {
        super("Mirror", "gl_FragColor = pick(vec2(0.5 - abs(vCoord.x - 0.5), vCoord.y));");
    }
}

/*
 * Alpha is forced to 1; a channel of 0.2 becomes 0.8.
 */
package raldano.makeupart.shader;

/** Inverts the colours. */
public class NegativeShader extends Shader {
    public NegativeShader() {
        super("Negative", "gl_FragColor = vec4(1.0 - pick(vCoord).rgb, 1.0);");
    }
}

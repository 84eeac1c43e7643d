/*
 * Rounds each channel to the nearest quarter, e.g. 0.6 becomes 0.5, with alpha set to one.
 */
package raldano.makeupart.shader;

/** Cuts each colour down to five levels, as a poster print does. */
public class PosterShader extends Shader {
    public PosterShader() {
        super("Poster", "gl_FragColor = vec4(floor(pick(vCoord).rgb * 4.0 + 0.5) / 4.0, 1.0);");
    }
}

/*
 * Samples each 20-pixel cell's centre colour and keeps it only within 0.45 of a cell from that
 * centre, else black.
 */
package raldano.makeupart.shader;

/** Shows the picture as round dots on black, each the colour of its cell. */
public class PolkaDotShader extends Shader {
    public PolkaDotShader() {
        super("Polka dot", "vec2 cell = 20.0 / uSize;\n"
                + "vec2 c = (floor(vCoord / cell) + 0.5) * cell;\n"
                + "gl_FragColor = vec4(pick(c).rgb * step(length((vCoord - c) / cell), 0.45), 1.0);");
    }
}

/*
 * Rotates and scales vCoord into cells of q; n is one value in [0, 1) per cell and shifts that
 * cell's sampling by up to 0.025. Points within 0.04 of a cell edge are darkened to half.
 */
package raldano.makeupart.shader;

/** Breaks the picture into shifted shards with dark cracks between them. */
public class BrokenShader extends Shader {
    public BrokenShader() {
        super("Broken glass", "vec2 q = mat2(0.8, 0.6, -0.6, 0.8) * vCoord * 6.0;\n"
                + "float n = fract(sin(dot(floor(q), vec2(12.9898, 78.233))) * 43758.5453);\n"
                + "vec2 f = fract(q);\n"
                + "float crack = step(0.04, min(min(f.x, f.y), min(1.0 - f.x, 1.0 - f.y)));\n"
                + "gl_FragColor = vec4(pick(vCoord + (n - 0.5) * 0.05).rgb * (0.5 + 0.5 * crack), 1.0);");
    }
}

/*
 * Differences picks one pixel apart on each axis and adds the lengths of the two colour
 * differences; an even area gives 0, black.
 */
package raldano.makeupart.shader;

/** Shows only the edges, bright on black. */
public class EdgesShader extends Shader {
    public EdgesShader() {
        super("Edges", "vec2 s = 1.0 / uSize;\n"
                + "vec3 gx = pick(vCoord + vec2(s.x, 0.0)).rgb - pick(vCoord - vec2(s.x, 0.0)).rgb;\n"
                + "vec3 gy = pick(vCoord + vec2(0.0, s.y)).rgb - pick(vCoord - vec2(0.0, s.y)).rgb;\n"
                + "gl_FragColor = vec4(vec3(length(gx) + length(gy)), 1.0);");
    }
}

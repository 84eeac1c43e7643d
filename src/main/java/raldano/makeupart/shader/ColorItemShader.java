/*
 * A pixel counts as red when its red exceeds both green and blue by at least 0.15, e.g. (0.6, 0.3,
 * 0.2); others become their weighted grey.
 */
package raldano.makeupart.shader;

/** Keeps the red things in colour and turns the rest grey. */
public class ColorItemShader extends Shader {
    public ColorItemShader() {
        super("Colour item", "vec4 c = pick(vCoord);\n"
                + "float red = step(0.15, c.r - max(c.g, c.b));\n"
                + "gl_FragColor = vec4(mix(vec3(dot(c.rgb, vec3(0.299, 0.587, 0.114))), c.rgb, red), 1.0);");
    }
}

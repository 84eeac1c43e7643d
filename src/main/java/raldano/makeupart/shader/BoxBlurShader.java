/*
 * Averages 25 picks at offsets of -2 to 2 steps on each axis, where each step is two pixels of
 * uSize, so the box spans 8 pixels across.
 */
package raldano.makeupart.shader;

/** Blurs the picture evenly over a 5 by 5 box. */
public class BoxBlurShader extends Shader {
    public BoxBlurShader() {
        super("Box blur", "vec4 sum = vec4(0.0);\n"
                + "for (int x = -2; x <= 2; x++) {\n"
                + "    for (int y = -2; y <= 2; y++) {\n"
                + "        sum += pick(vCoord + vec2(float(x), float(y)) * 2.0 / uSize);\n"
                + "    }\n"
                + "}\n"
                + "gl_FragColor = sum / 25.0;");
    }
}

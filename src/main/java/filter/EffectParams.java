/*
 * A GPUImage filter that carries one fixed set of 3D effect values. The constructor pairs the
 * standard pass-through vertex shader with the shared fragment shader. onInitialized then loads
 * the values into the uniforms once the program exists. The fields are final, so other values need
 * a new filter.
 */
package filter;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * The 3D effect: the picture is sampled twice, shifted one way and the other by (horizontal,
 * vertical) in texture units, and the two samples are tinted with the start and the end colour
 * and added. The colour pairs sum to white, so at a shift of 0 the picture stays as it is.
 */
public class EffectParams extends GPUImageFilter {

	/** Also drawn by renderer.GlRenderer over the camera's texture. */
	public static final String FRAGMENT_SHADER = ""
			+ "varying highp vec2 textureCoordinate;\n"
			+ "uniform sampler2D inputImageTexture;\n"
			+ "uniform highp vec2 shift;\n"
			+ "uniform lowp vec3 startColor;\n"
			+ "uniform lowp vec3 endColor;\n"
			+ "void main() {\n"
			+ "    lowp vec4 center = texture2D(inputImageTexture, textureCoordinate);\n"
			+ "    lowp vec3 first = texture2D(inputImageTexture, textureCoordinate - shift).rgb;\n"
			+ "    lowp vec3 second = texture2D(inputImageTexture, textureCoordinate + shift).rgb;\n"
			+ "    gl_FragColor = vec4(first * startColor + second * endColor, center.a);\n"
			+ "}\n";

	/**
	 * Example: shift (0.01, 0), start (1, 0, 0) and end (0, 1, 1) take red from the sample 0.01 to
	 * the left and green and blue from the sample 0.01 to the right; alpha comes from the
	 * unshifted sample.
	 */
	public final float horizontal, vertical;
	public final float[] startColor, endColor;

	public EffectParams(float horizontal, float vertical, float startR, float startG,
			float startB, float endR, float endG, float endB) {
		super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
		this.horizontal = horizontal;
		this.vertical = vertical;
		this.startColor = new float[] { startR, startG, startB };
		this.endColor = new float[] { endR, endG, endB };
	}

	@Override
	public void onInitialized() {
		// onInitialized is called after the program is built, so getProgram is valid for the
		// uniform lookups below.
		super.onInitialized();
		int program = getProgram();
		setFloatVec2(GLES20.glGetUniformLocation(program, "shift"),
				new float[] { horizontal, vertical });
		setFloatVec3(GLES20.glGetUniformLocation(program, "startColor"), startColor);
		setFloatVec3(GLES20.glGetUniformLocation(program, "endColor"), endColor);
	}
}

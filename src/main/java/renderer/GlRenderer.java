/*
 * Renders the camera's external texture onto a full-viewport quad with the 3D effect shader.
 * onSetupComplete compiles the program and looks up its handles. draw runs on every frame with the
 * current effect values and the matrix from CameraRenderer. onRelease deletes the program before
 * EGL goes away. updateEffect is the only entry point for other threads, and it passes its values
 * through a single volatile array.
 */
package renderer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;

import filter.EffectParams;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws each camera frame with the 3D effect of {@link EffectParams}, using the same fragment
 * shader on the camera's external OES texture.
 */
public class GlRenderer extends CameraRenderer {

	private static final String TAG = "GlRenderer";

	/**
	 * Positions pass through unchanged; texture coordinates go through textureMatrix, so the crop
	 * and the SurfaceTexture transform both apply.
	 */
	private static final String VERTEX_SHADER = ""
			+ "attribute vec4 position;\n"
			+ "attribute vec4 inputTextureCoordinate;\n"
			+ "uniform mat4 textureMatrix;\n"
			+ "varying highp vec2 textureCoordinate;\n"
			+ "void main() {\n"
			+ "    gl_Position = position;\n"
			+ "    textureCoordinate = (textureMatrix * inputTextureCoordinate).xy;\n"
			+ "}\n";

	/**
	 * External textures need this extension line at the top and samplerExternalOES in place of
	 * sampler2D; the rest of the effect shader is reused as it is.
	 */
	private static final String FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n"
			+ EffectParams.FRAGMENT_SHADER.replace("sampler2D", "samplerExternalOES");

	/** A full-viewport quad as a triangle strip, with texture coordinates 0..1 from bottom left. */
	private static final FloatBuffer POSITIONS = floatBuffer(-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f);
	private static final FloatBuffer TEXTURE_COORDINATES = floatBuffer(0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f);

	/** horizontal, vertical, start RGB, end RGB; replaced whole, so a draw never sees a mix. */
	private volatile float[] effect = { 0f, 0f, 1f, 1f, 1f, 0f, 0f, 0f };

	private int program;
	private int positionHandle, textureCoordinateHandle;
	private int textureMatrixHandle, textureHandle, shiftHandle, startColorHandle, endColorHandle;

	public GlRenderer(Context context, SurfaceTexture surface, int width, int height) {
		super(context, surface, width, height);
	}

	/**
	 * Sets the effect; safe from any thread and before the GL program exists, it applies from the
	 * next frame. Note the order: the vertical shift comes first.
	 */
	public void updateEffect(float vertical, float horizontal, float startR, float startG,
			float startB, float endR, float endG, float endB) {
		// Stored with horizontal at index 0, matching the shader's shift.x, whatever the order of
		// the parameters.
		effect = new float[] { horizontal, vertical, startR, startG, startB, endR, endG, endB };
	}

	@Override
	protected void onSetupComplete() {
		program = createProgram();
		// With no program, draw returns at once and nothing is drawn.
		if (program == 0) {
			return;
		}
		// A name the linked program doesn't use gives -1, and GL ignores uniform calls made at -1.
		positionHandle = GLES20.glGetAttribLocation(program, "position");
		textureCoordinateHandle = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
		textureMatrixHandle = GLES20.glGetUniformLocation(program, "textureMatrix");
		textureHandle = GLES20.glGetUniformLocation(program, "inputImageTexture");
		shiftHandle = GLES20.glGetUniformLocation(program, "shift");
		startColorHandle = GLES20.glGetUniformLocation(program, "startColor");
		endColorHandle = GLES20.glGetUniformLocation(program, "endColor");
	}

	@Override
	protected void draw(int textureId, float[] textureMatrix) {
		if (program == 0) {
			return;
		}
		// One read of the volatile field, so all eight values come from the same update.
		float[] e = effect;
		GLES20.glUseProgram(program);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
		// The sampler reads texture unit 0, where the frame was just bound.
		GLES20.glUniform1i(textureHandle, 0);
		GLES20.glUniformMatrix4fv(textureMatrixHandle, 1, false, textureMatrix, 0);

		// The shift is meant on screen (x right, y up); the texture matrix may rotate or mirror the
		// camera image, so the shift is carried into texture space by the matrix's linear part.
		float shiftX = textureMatrix[0] * e[0] + textureMatrix[4] * e[1];
		// Indices 0, 1, 4 and 5 are the column-major 2x2 part, with translation left out. A
		// quarter-turn matrix has [0]=0, [1]=1, [4]=-1, [5]=0, so a shift of (0.01, 0) becomes (0,
		// 0.01). A crop scale of 0.75 in x likewise turns 0.01 into 0.0075.
		float shiftY = textureMatrix[1] * e[0] + textureMatrix[5] * e[1];
		GLES20.glUniform2f(shiftHandle, shiftX, shiftY);
		GLES20.glUniform3f(startColorHandle, e[2], e[3], e[4]);
		GLES20.glUniform3f(endColorHandle, e[5], e[6], e[7]);

		// The attributes read from the direct buffers on each draw and are disabled afterwards,
		// leaving no array enabled between frames.
		GLES20.glEnableVertexAttribArray(positionHandle);
		GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, POSITIONS);
		GLES20.glEnableVertexAttribArray(textureCoordinateHandle);
		GLES20.glVertexAttribPointer(textureCoordinateHandle, 2, GLES20.GL_FLOAT, false, 0,
				TEXTURE_COORDINATES);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLES20.glDisableVertexAttribArray(positionHandle);
		GLES20.glDisableVertexAttribArray(textureCoordinateHandle);
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
	}

	@Override
	protected void onRelease() {
		if (program != 0) {
			GLES20.glDeleteProgram(program);
			// Zeroed so any later draw returns without touching a deleted program.
			program = 0;
		}
	}

	/** Compiles and links the program; 0 (logged) when that fails. */
	private static int createProgram() {
		int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
		int fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
		// glDeleteShader ignores 0, so both are deleted even when only one compiled.
		if (vertexShader == 0 || fragmentShader == 0) {
			GLES20.glDeleteShader(vertexShader);
			GLES20.glDeleteShader(fragmentShader);
			return 0;
		}
		int program = GLES20.glCreateProgram();
		// When creation or linking fails, 0 is returned and draw stays a no-op.
		if (program == 0) {
			Log.e(TAG, "glCreateProgram failed");
		} else {
			GLES20.glAttachShader(program, vertexShader);
			GLES20.glAttachShader(program, fragmentShader);
			GLES20.glLinkProgram(program);
			int[] status = new int[1];
			GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
			if (status[0] != GLES20.GL_TRUE) {
				Log.e(TAG, "program link failed: " + GLES20.glGetProgramInfoLog(program));
				GLES20.glDeleteProgram(program);
				program = 0;
			}
		}
		// Attached shaders are freed along with the program.
		GLES20.glDeleteShader(vertexShader);
		GLES20.glDeleteShader(fragmentShader);
		return program;
	}

	private static int compileShader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		if (shader == 0) {
			Log.e(TAG, "glCreateShader failed");
			return 0;
		}
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		int[] status = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
		// A failed shader is deleted and 0 is returned, which createProgram checks for.
		if (status[0] != GLES20.GL_TRUE) {
			Log.e(TAG, "shader compile failed: " + GLES20.glGetShaderInfoLog(shader));
			GLES20.glDeleteShader(shader);
			return 0;
		}
		return shader;
	}

	private static FloatBuffer floatBuffer(float... values) {
		// Direct and in native byte order, as client-side arrays for glVertexAttribPointer
		// require; 4 bytes per float.
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		// put leaves the position at the end, so it is reset to 0 for GL to read from the first
		// value.
		buffer.put(values).position(0);
		return buffer;
	}
}

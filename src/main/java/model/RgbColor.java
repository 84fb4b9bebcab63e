/*
 * Immutable colour value: the three channels are fixed at construction and only read afterwards.
 */
package model;

/**
 * One colour of an effect pair, each channel in 0..1.
 */
public class RgbColor {

	private final float red, green, blue;

	public RgbColor(float red, float green, float blue) {
		this.red = red;
		this.green = green;
		this.blue = blue;
	}

	public float getRed() {
		return red;
	}

	public float getGreen() {
		return green;
	}

	public float getBlue() {
		return blue;
	}
}

/*
 * Mutable holder for the two colours of one effect; both are null until set, and the getters
 * return the stored objects themselves.
 */
package model;

/**
 * The two colours of the 3D effect: the start colour tints the picture shifted one way, the end
 * colour the picture shifted the other way.
 */
public class ColorPair {

	private RgbColor startColor, endColor;

	public RgbColor getStartColor() {
		return startColor;
	}

	public void setStartColor(RgbColor startColor) {
		this.startColor = startColor;
	}

	public RgbColor getEndColor() {
		return endColor;
	}

	public void setEndColor(RgbColor endColor) {
		this.endColor = endColor;
	}
}

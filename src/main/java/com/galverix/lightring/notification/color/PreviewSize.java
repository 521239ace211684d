package com.galverix.lightring.notification.color;

/**
 * Size of a color preview.
 */
public enum PreviewSize {
	// Sizes.
	NORMAL, LARGE;

	/**
	 * Maps 1 to NORMAL and 2 to LARGE; any other value gives NORMAL.
	 */
	public static PreviewSize getSize(int colorPreview) {
		switch (colorPreview) {
		case 1:
			return NORMAL;
		case 2:
			return LARGE;
		}
		// Zero and unknown values fall back to NORMAL.
		return NORMAL;
	}
}

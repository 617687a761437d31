// Stand-in for the maker's engine: an image (a decoded Bitmap) and its size.
package jp.co.cymevan.engine.core;

import android.graphics.Bitmap;

public class Texture {
	public final Bitmap bitmap;
	public final int width, height;
	/** Obfuscated mirrors of width and height. */
	public final int e, f;

	public Texture(Bitmap bitmap) {
		this.bitmap = bitmap;
		width = e = bitmap.getWidth();
		height = f = bitmap.getHeight();
	}
}

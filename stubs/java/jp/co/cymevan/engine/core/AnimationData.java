// Stand-in for the maker's engine: animation data (motions made of frames cut from one texture, and part rectangles) read from plain text.
package jp.co.cymevan.engine.core;

import java.util.ArrayList;

/**
 * Text format, one item per line, '#' starts a comment:
 * "motion m" starts motion m; "frame ticks sx sy sw sh dx dy" adds a frame to the current motion
 * (texture region sx,sy,sw,sh drawn at dx,dy from the sprite position for ticks updates);
 * "part p x y w h" is a rectangle relative to the sprite position.
 */
public class AnimationData {
	private final Resources res;
	/** Ticks of every frame, in file order. */
	public int[] frameDurations = new int[0];
	/** Per frame: ticks, sx, sy, sw, sh, dx, dy. */
	int[][] frames = new int[0][];
	/** Per motion: indices into frames. */
	int[][] motions = new int[0][];
	/** Per part: x, y, w, h (null where none). */
	int[][] parts = new int[0][];
	/** The image the frames are cut from, when loaded through load(). */
	public Texture texture;

	public AnimationData(Resources res) {
		this.res = res;
	}

	/** Reads the text; false when a line cannot be read or no frame is given. */
	public boolean parse(String text) {
		ArrayList<int[]> fr = new ArrayList<>();
		ArrayList<ArrayList<Integer>> mo = new ArrayList<>();
		ArrayList<int[]> pa = new ArrayList<>();
		int motion = 0;
		try {
			for (String line : text.split("\r?\n")) {
				int c = line.indexOf('#');
				String[] w = (c >= 0 ? line.substring(0, c) : line).trim().split("\\s+");
				if (w[0].isEmpty())
					continue;
				int[] v = new int[w.length - 1];
				for (int i = 0; i < v.length; i++)
					v[i] = Integer.parseInt(w[i + 1]);
				switch (w[0]) {
				case "motion":
					motion = v[0];
					break;
				case "frame":
					if (v.length != 7)
						return false;
					while (mo.size() <= motion)
						mo.add(new ArrayList<>());
					mo.get(motion).add(fr.size());
					fr.add(v);
					break;
				case "part":
					while (pa.size() <= v[0])
						pa.add(null);
					pa.set(v[0], new int[] { v[1], v[2], v[3], v[4] });
					break;
				default:
					return false;
				}
			}
		} catch (RuntimeException e) {
			return false;
		}
		if (fr.isEmpty())
			return false;
		frames = fr.toArray(new int[0][]);
		frameDurations = new int[frames.length];
		for (int i = 0; i < frames.length; i++)
			frameDurations[i] = frames[i][0];
		motions = new int[mo.size()][];
		for (int m = 0; m < motions.length; m++) {
			motions[m] = new int[mo.get(m).size()];
			for (int i = 0; i < motions[m].length; i++)
				motions[m][i] = mo.get(m).get(i);
		}
		parts = pa.toArray(new int[0][]);
		return true;
	}

	/** Reads assets/animName.txt and keeps assets/imageName.png as the texture; flags are unused here. */
	public boolean load(Resources res, String animName, String imageName, int flags) {
		String text = res.readText(animName + ".txt");
		if (text == null || !parse(text))
			return false;
		texture = res.loadTexture(imageName);
		return true;
	}

	/** Frees the texture; the data stays readable. */
	public void dispose() {
		if (texture != null)
			res.releaseTexture(texture);
		texture = null;
	}
}

package uk.me.jstott.contour.shared;

import java.io.Serializable;

/**
 * A tile to plot: its height matrix zed[x][y] and its column, row and zoom.
 */
public class WorkUnit implements Serializable {
	private short[][] zed;
	private int x;
	private int y;
	private int z;
	private boolean metres;
	private boolean feet;

	/**
	 * @param metres
	 *            make a tile with contours in metres
	 * @param feet
	 *            make a tile with contours in feet
	 */
	public WorkUnit(short[][] zed, int x, int y, int z, boolean metres,
			boolean feet) {
		this.zed = zed;
		this.x = x;
		this.y = y;
		this.z = z;
		this.metres = metres;
		this.feet = feet;
	}

	/**
	 * @return heights in metres, zed[x][y]
	 */
	public short[][] getZed() {
		return zed;
	}

	/**
	 * @return tile column
	 */
	public int getX() {
		return x;
	}

	/**
	 * @return tile row
	 */
	public int getY() {
		return y;
	}

	/**
	 * @return zoom
	 */
	public int getZ() {
		return z;
	}

	/**
	 * @return whether a metres tile is wanted
	 */
	public boolean isMetres() {
		return metres;
	}

	/**
	 * @return whether a feet tile is wanted
	 */
	public boolean isFeet() {
		return feet;
	}
}

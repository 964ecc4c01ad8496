package lenz.htw.zaip;

import java.io.Serializable;

/**
 * Per-tick velocity of bots 0-2, indexed by bot number.
 */
public final class Movement implements Serializable {
	/**
	 * X/Y movement components of the three bots
	 */
	public float[] dx = new float[3], dy = new float[3];
}

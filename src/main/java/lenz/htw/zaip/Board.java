/*
 * Builds a level from a seed: a 32×32 grid where −1 marks an obstacle, plus start positions for
 * three bots of each of four players. All random draws come from one seeded Random in a fixed
 * order, so the same seed yields the same board on the server and on the clients.
 */
package lenz.htw.zaip;

import java.nio.ShortBuffer;
import java.util.Random;

import org.lwjgl.BufferUtils;

public final class Board {
	public Board(long seed) {
		for (int i = 0; i < 32; i++) {
			for (int j = 0; j < 32; j++) {
				double distance = distance(i, j);
				// Outer wall: cells 15.4 to 16.7 from the centre (15.5, 15.5), e.g. (0, 15) at
				// about 15.51.
				if (distance > 15.4 && distance < 16.7) {
					cells[i][j] = -1;
				}
			}
		}

		Random rand = new Random(seed);
		for (int j = 1; j < 31; j++) {
			for (int i = 1; i < 31; i++) {
				double distance = distance(i, j);
				if (distance < 15) {
					int chance = 3;
					if (cells[i - 1][j] == -1 || cells[i + 1][j] == -1 || cells[i][j - 1] == -1
							|| cells[i][j + 1] == -1) {
						chance = 22;
					}
					if (rand.nextInt(100) < chance) {
						cells[i][j] = -1;
					}
				}
			}
		}

		for (int n = 0; n < 4; n++) {
			for (int i = 0; i < 3; i++) {
				// Coordinates in [−0.5, 0.5) map to cells 8 to 24; a position is redrawn until it
				// lands on a non-obstacle cell.
				do {
					this.xs[n][i] = rand.nextFloat() - .5f;
					this.ys[n][i] = rand.nextFloat() - .5f;
				} while (cells[Math.round((xs[n][i] + 1) * 16)][Math.round((ys[n][i] + 1) * 16)] == -1);
			}
		}
	}

	public final byte[][] cells = new byte[32][32];
	public final float[][] xs = new float[4][3];
	public final float[][] ys = new float[4][3];

	/**
	 * Erstellt aus einer Liste von Zahlen einen ShortBuffer
	 * 
	 * @param zahlen
	 *            einzufügende Zahlen
	 * @return Neuer Buffer der gegebenen Größe
	 */
	public static ShortBuffer toShortBuffer(short... zahlen) {
		ShortBuffer b = BufferUtils.createShortBuffer(zahlen.length);
		b.put(zahlen).flip();
		return b;
	}

	private static double distance(int x, int y) {
		float dx = x - 15.5f;
		float dy = y - 15.5f;
		return Math.sqrt(dx * dx + dy * dy);
	}
}

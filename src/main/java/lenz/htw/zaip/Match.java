/*
 * Runs one game: the constructor blocks until four clients join, and run starts the position
 * broadcast, then repeatedly moves each connected player's three bots by their latest movement and
 * claims the cells they land on. Owned cells hold player + 1, each claim is queued for clients via
 * recordMove, and scores count owned cells. The loop ends when nobody is connected or time runs
 * out; winner, polled by the renderer, is set after that.
 */
package lenz.htw.zaip;

import lenz.htw.zaip.net.GameServer;

public final class Match implements Runnable {
	public Match(int levelTimeSeconds, long seed) {
		this.durationSeconds = levelTimeSeconds;
		this.network = new GameServer();
		this.network.acceptClients(seed);
		board = new Board(seed);
	}

	private final GameServer network;
	Board board;
	private final int durationSeconds;
	private long endTime;
	public volatile int winner = 0;

	@Override
	public final void run() {
		long endOfThisFrame = 0;
		int[] score = new int[4];
		network.startBroadcast(board.xs, board.ys);
		endTime = System.currentTimeMillis() + 1000 * durationSeconds;
		int alive;
		do {
			alive = 4;
			for (int n = 0; n < 4; n++) {
				if (network.clients[n].connected) {
					Movement movement = network.clients[n].moves;
					for (int i = 0; i < 3; i++) {
						// Movement vectors are at most 1/64 long and scaled per bot, so bot 0
						// moves up to 1.4/64 units, about 0.35 cells, per update.
						float newX = board.xs[n][i] + movement.dx[i] * SPEEDS[i];
						float newY = board.ys[n][i] + movement.dy[i] * SPEEDS[i];
						int cellX = Math.round((newX + 1) * 16);
						int cellY = Math.round((newY + 1) * 16);
						byte target = board.cells[cellX][cellY];
						// An obstacle cell rejects the move and the bot stays where it was.
						if (target != -1) {
							board.xs[n][i] = newX;
							board.ys[n][i] = newY;

							// bot 0 only claims cells while standing still
							if (target - 1 != n && (i != 0 || movement.dx[0] == 0 && movement.dy[0] == 0)) {
								if (target > 0) {
									score[target - 1]--;
								}
								board.cells[cellX][cellY] = (byte) (n + 1);
								network.recordMove(cellX, cellY, n);
								score[n]++;
							}
							// bot 2 additionally claims an adjacent cell
							if (i == 2) {
								// The fractions lie in [−0.5, 0.5]; e.g. fracX 0.1 and fracY −0.3
								// step to cellX + 1. A zero fraction keeps the same cell, which
								// already belongs to n by then, so nothing changes.
								float fracX = (newX + 1) * 16 - cellX;
								float fracY = (newY + 1) * 16 - cellY;
								if (Math.abs(fracX) < Math.abs(fracY)) {
									cellX += Math.signum(fracX);
								} else {
									cellY += Math.signum(fracY);
								}
								target = board.cells[cellX][cellY];
								if (target != -1 && target - 1 != n) {
									if (target > 0) {
										score[target - 1]--;
									}
									board.cells[cellX][cellY] = (byte) (n + 1);
									network.recordMove(cellX, cellY, n);
									score[n]++;
								}
							}
						}
					}
					long thisFrametime = System.currentTimeMillis() - endOfThisFrame;
					if (thisFrametime < 33) {
						try {
							Thread.sleep(33 - thisFrametime);
						} catch (InterruptedException ex) {

						}
					}
					endOfThisFrame = System.currentTimeMillis();
				} else {
					alive--;
				}
			}
			for (int n = 0; n < 4; n++) {
				network.clients[n].score = score[n];
			}
		} while (alive > 0 && System.currentTimeMillis() < endTime);
		System.out.println("\nFinal result:");
		// A tie with the running maximum sets winner to −1 (draw) until a higher score appears;
		// e.g. scores 5, 3, 5, 2 give −1, while 5, 5, 7, 0 give 3.
		int maxScore = -1;
		for (int n = 0; n < 4; n++) {
			if (score[n] > maxScore) {
				winner = n + 1;
				maxScore = score[n];
			} else if (score[n] == maxScore) {
				winner = -1;
			}
			System.out.println(getTeamName(n) + ": " + score[n]);
			network.disconnect(n);
		}
	}

	private static final float[] SPEEDS = { 1.4f, 1f, .7f };

	public final String getTeamName(int player) {
		return network.clients[player].teamName;
	}

	public final int getScore(int player) {
		return network.clients[player].score;
	}

	public final int getTimeLeft() {
		if (endTime == 0) {
			return durationSeconds;
		}
		int secondsLeft = (int) ((endTime - System.currentTimeMillis()) / 1000);
		return secondsLeft > 0 ? secondsLeft : 0;
	}
}

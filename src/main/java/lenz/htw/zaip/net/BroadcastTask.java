/*
 * Runs every 20 ms on a timer thread and does one exchange with every connected client: it first
 * sends all positions and the claims that client has not yet received, then reads each client's
 * three movement vectors, blocking until they arrive. A failed read or write disconnects that
 * client.
 */
package lenz.htw.zaip.net;

import java.io.IOException;
import java.util.TimerTask;

final class BroadcastTask extends TimerTask {
	BroadcastTask(GameServer server, float[][] xs, float[][] ys) {
		this.server = server;
		this.xPositions = xs;
		this.yPositions = ys;
	}

	private GameServer server;
	private final float[][] xPositions, yPositions;

	/**
	 * Length of a normalized movement direction as sent by NetworkClient
	 */
	private static final double MAX_STEP = 1 / 64.0;

	@Override
	public final void run() {
		for (int i = 0; i < 4; i++) {
			if (server.clients[i].connected) {
				try {
					for (int p = 0; p < 4; p++) {
						for (int s = 0; s < 3; s++) {
							server.clients[i].out.writeFloat(xPositions[p][s]);
							server.clients[i].out.writeFloat(yPositions[p][s]);
						}
					}
					int curIndex = server.clients[i].sendIndex;
					// commands is a ring: after slot 255 curIndex becomes −1 and the increment
					// wraps it to 0.
					for (; curIndex != server.writeIndex; curIndex++) {
						server.clients[i].out.writeShort(server.commands[curIndex]);
						if (curIndex >= server.commands.length - 1) {
							curIndex = -1;
						}
					}
					server.clients[i].sendIndex = curIndex;
					// −1 ends the list; packed claims are at most 16383, so none of them equals
					// −1.
					server.clients[i].out.writeShort(-1);
					server.clients[i].out.flush();
				} catch (IOException e) {
					server.disconnect(i);
					System.err.println(server.clients[i].teamName + " failed to receive position data");
				}
			}
		}
		for (int i = 0; i < 4; i++) {
			if (server.clients[i].connected) {
				try {
					for (int s = 0; s < 3; s++) {
						float dx = server.clients[i].in.readFloat();
						float dy = server.clients[i].in.readFloat();
						if (Float.isNaN(dx) || Float.isInfinite(dx) || Float.isNaN(dy) || Float.isInfinite(dy)) {
							dx = 0;
							dy = 0;
						}
						double len = Math.hypot(dx, dy);
						// Longer vectors are scaled to length 1/64; e.g. (3, 4) becomes (0.009375,
						// 0.0125).
						if (len > MAX_STEP) {
							dx = (float) (dx * MAX_STEP / len);
							dy = (float) (dy * MAX_STEP / len);
						}
						server.clients[i].moves.dx[s] = dx;
						server.clients[i].moves.dy[s] = dy;
					}
				} catch (IOException e) {
					server.disconnect(i);
					System.err.println(server.clients[i].teamName + " failed to send movement data");
				}
			}
		}
	}
}

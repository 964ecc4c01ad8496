/*
 * Runs on the client's daemon thread, mirroring BroadcastTask: it reads all positions, applies
 * claims until −1, then replies with the three movement vectors. On an IOException it clears alive
 * and stops.
 */
package lenz.htw.zaip.net;

import java.io.IOException;

final class ServerReader implements Runnable {
	ServerReader(NetworkClient client) {
		this.client = client;
	}

	private NetworkClient client;

	@Override
	public final void run() {
		while (true) {
			try {
				for (int p = 0; p < 4; p++) {
					for (int i = 0; i < 3; i++) {
						client.state.xs[p][i] = client.in.readFloat();
						client.state.ys[p][i] = client.in.readFloat();
					}
				}
				short data;
				while ((data = client.in.readShort()) != -1) {
					// Unpacks e.g. 9236 to x 16, y 20 and cell value 3.
					int x = data >> 6 & 63;
					int y = data & 63;
					client.state.cells[x][y] = (byte) ((data >> 12) + 1);
				}

				for (int i = 0; i < 3; i++) {
					client.out.writeFloat(client.moveInput.dx[i]);
					client.out.writeFloat(client.moveInput.dy[i]);
				}
				client.out.flush();
			} catch (IOException ex) {
				System.err.println("Server communication failed");
				client.alive = false;
				break;
			}
		}
	}
}

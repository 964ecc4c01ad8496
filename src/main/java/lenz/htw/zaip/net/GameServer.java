/*
 * Accepts four clients on a fixed port, shuffles their slots, and tells each its player number and
 * the level seed. During play it keeps a 256-entry ring of packed cell claims written by
 * recordMove and drained per client by BroadcastTask, which startBroadcast schedules. disconnect
 * marks a client so that both the game loop and the broadcast skip it.
 */
package lenz.htw.zaip.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Random;
import java.util.Timer;

public final class GameServer {
	public static final int PORT = 22135, SERVER_VERSION = 1;

	public GameServer() {

	}

	public final ClientConnection[] clients = new ClientConnection[4];

	public final void acceptClients(long seed) {
		try (ServerSocket s = new ServerSocket(PORT)) {
			System.out.println("Server listening on " + getLocalAddress() + ":" + PORT);
			for (int i = 0; i < 4; i++) {
				byte inClientVersion;
				// A client with a wrong version byte is closed and the same slot waits for a new
				// connection; any IOException, such as a client closing before sending its name,
				// aborts with a RuntimeException.
				do {
					System.out.println("Server waiting for " + (4 - i) + " connections...");
					clients[i] = new ClientConnection(s.accept());
					System.out.println("Incoming connection from " + clients[i].socket.getInetAddress().getHostAddress());
					inClientVersion = (byte) clients[i].in.read();
					clients[i].teamName = sanitizeName(clients[i].in.readUTF());
					if (inClientVersion != SERVER_VERSION) {
						System.err.println(clients[i].teamName + " uses outdated software version!");
						clients[i].socket.close();
					}
				} while (inClientVersion != SERVER_VERSION);
				System.out.println(clients[i].teamName + " successfully connected");
			}

			Random rand = new Random();
			// Each slot swaps with a random slot, so player numbers do not follow connection
			// order.
			for (int i = 0; i < 4; i++) {
				int swapPartner = rand.nextInt(4);
				ClientConnection temp = clients[i];
				clients[i] = clients[swapPartner];
				clients[swapPartner] = temp;
			}

			for (int i = 0; i < 4; i++) {
				// Sends the player number as one byte, then the seed as a long.
				clients[i].out.write(i);
				clients[i].out.writeLong(seed);
				clients[i].out.flush();
			}
		} catch (IOException ex) {
			throw new RuntimeException("A client failed to connect", ex);
		}
	}

	private static String sanitizeName(String teamName) {
		if (teamName.length() > 15) {
			teamName = teamName.substring(0, 15);
		}
		String input = teamName.toUpperCase();
		for (int i = 0; i < input.length(); i++) {
			// Names are uppercased first, so lowercase letters survive; other characters outside
			// 32 to 92 become spaces, e.g. "a_b" becomes "A B".
			if (input.charAt(i) < 32 || input.charAt(i) > 92) {
				input = input.substring(0, i) + " " + input.substring(i + 1, input.length());
			}
		}
		return input;
	}

	private static String getLocalAddress() throws SocketException {
		InetAddress fallback = null;
		for (Enumeration<NetworkInterface> ifaces = NetworkInterface.getNetworkInterfaces(); ifaces.hasMoreElements();) {
			for (Enumeration<InetAddress> addrs = ifaces.nextElement().getInetAddresses(); addrs.hasMoreElements();) {
				InetAddress addr = addrs.nextElement();
				if (!addr.isLoopbackAddress()) {
					// Prefers a site-local address, otherwise the first other non-loopback
					// address, and the loopback address when there is no other.
					if (addr.isSiteLocalAddress()) {
						return addr.getHostAddress();
					} else if (fallback == null) {
						fallback = addr;
					}
				}
			}
		}
		return (fallback != null ? fallback : InetAddress.getLoopbackAddress()).getHostAddress();
	}

	public final void disconnect(int player) {
		// Cleared first so the loops skip this client even if closing fails.
		clients[player].connected = false;
		try {
			clients[player].socket.close();
		} catch (IOException ex) {

		}
	}

	int writeIndex = 0;
	final short[] commands = new short[256];

	public final void recordMove(int x, int y, int player) {
		int targetIndex = writeIndex;
		// Packs player into bits 12–13, x into bits 6–11 and y into bits 0–5; e.g. player 2 at
		// (16, 20) gives 9236.
		commands[targetIndex] = (short) ((player << 12) | (x << 6) | y);
		if (++targetIndex >= commands.length) {
			targetIndex = 0;
		}
		writeIndex = targetIndex;
	}

	public final void startBroadcast(float[][] xs, float[][] ys) {
		Timer t = new Timer(true);
		t.scheduleAtFixedRate(new BroadcastTask(this, xs, ys), 0, 20);
	}
}

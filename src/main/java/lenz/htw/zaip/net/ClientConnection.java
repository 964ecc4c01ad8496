/*
 * Holds one client's socket, buffered data streams and the per-client state shared by the game
 * loop and the broadcast task; output is buffered, so writers must flush.
 */
package lenz.htw.zaip.net;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

import lenz.htw.zaip.Movement;

public final class ClientConnection {
	public ClientConnection(Socket socket) {
		try {
			this.socket = socket;
			out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	public String teamName;
	public int score;
	public final Movement moves = new Movement();

	public final Socket socket;
	public final DataInputStream in;
	public final DataOutputStream out;
	/**
	 * Cleared by GameServer.disconnect; volatile because the game and timer threads read it.
	 */
	public volatile boolean connected = true;

	/**
	 * Next slot of GameServer.commands still to be sent to this client.
	 */
	public int sendIndex = 0;

	// rethrows the exception unchanged without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}

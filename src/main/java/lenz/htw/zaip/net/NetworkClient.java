package lenz.htw.zaip.net;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

import lenz.htw.zaip.Board;
import lenz.htw.zaip.Movement;

/**
 * Client side of the game. The constructor performs the handshake and blocks until the server
 * sends a player number and seed.
 */
public class NetworkClient {
	public NetworkClient(String hostname, String teamName) throws IOException {
		socket = new Socket(hostname, GameServer.PORT);
		out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
		// Handshake: a version byte that must equal GameServer.SERVER_VERSION, then the team name.
		// On a mismatch the server closes the connection and waits for another one.
		out.write(GameServer.SERVER_VERSION);
		out.writeUTF(teamName);
		out.flush();
		// read returns -1 if the stream has ended.
		playerNumber = in.read();
		// The board is rebuilt from the server's seed, so obstacles and start positions match the
		// server.
		state = new Board(in.readLong());
		Thread t = new Thread(new ServerReader(this));
		t.setDaemon(true);
		t.start();
	}

	private final Socket socket;
	final DataInputStream in;
	final DataOutputStream out;
	volatile boolean alive = true;

	private int playerNumber;
	final Movement moveInput = new Movement();
	Board state;

	/**
	 * Set the movement direction of one of your bots. The direction is
	 * normalized to a fixed length.
	 * 
	 * @param botNr
	 *            bot number
	 * @param xDirection
	 *            X component of direction (or 0)
	 * @param yDirection
	 *            Y component of direction (or 0)
	 */
	public void setMoveDirection(int botNr, float xDirection, float yDirection) {
		float len = 0;
		if (xDirection != 0f || yDirection != 0f) {
			// Scales the direction to length 1/64, the same as MAX_STEP on the server. (3, 4)
			// becomes (3/320, 4/320). A zero vector stays zero, which avoids dividing by zero.
			len = (float) (1 / (64 * Math.sqrt(xDirection * xDirection + yDirection * yDirection)));
		}
		moveInput.dx[botNr] = xDirection * len;
		moveInput.dy[botNr] = yDirection * len;
	}

	/**
	 * Get the centered X coordinate of some bot.
	 * 
	 * @param player
	 *            player number
	 * @param botNr
	 *            bot number
	 * @return the current centered X position of the bot
	 */
	public float getX(int player, int botNr) {
		return state.xs[player][botNr];
	}

	/**
	 * Get the centered Y coordinate of some bot.
	 * 
	 * @param player
	 *            player number
	 * @param botNr
	 *            bot number
	 * @return the current centered Y position of the bot
	 */
	public float getY(int player, int botNr) {
		return state.ys[player][botNr];
	}

	/**
	 * @return your player number
	 */
	public int getMyPlayerNumber() {
		return playerNumber;
	}

	/**
	 * @param x
	 *            X position
	 * @param y
	 *            Y position
	 * @return 0: free cell, -1: obstacle, 1-4: player ID + 1
	 */
	public int getBoard(int x, int y) {
		return state.cells[x][y];
	}

	/**
	 * Converts a centered coordinate to an index for getBoard(int, int)
	 * 
	 * @param coord
	 *            centered coordinate ([-1, 1])
	 * @return corresponding X or Y index for getBoard(int, int)
	 */
	public int convertCoord2Board(float coord) {
		// Examples: -1 gives 0, 0 gives 16, 0.5 gives 24.
		return Math.round((coord + 1) * 16);
	}

	/**
	 * Converts an index for getBoard(int, int) to a centered coordinate
	 * 
	 * @param boardIndex
	 *            index for getBoard(int, int)
	 * @return [-1, 1]
	 */
	public float convertBoard2Coord(int boardIndex) {
		// Inverse of convertCoord2Board: 16 gives 0, 24 gives 0.5.
		return (boardIndex - 16) / 16f;
	}

	/**
	 * @return false if the connection to the server has been lost
	 */
	public boolean isAlive() {
		return alive;
	}
}

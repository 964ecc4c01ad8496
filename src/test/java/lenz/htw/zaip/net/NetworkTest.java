package lenz.htw.zaip.net;

import static lenz.htw.zaip.net.TestClients.await;
import static lenz.htw.zaip.net.TestClients.joinFour;
import static lenz.htw.zaip.net.TestClients.sleep;
import static org.junit.Assert.*;

import java.io.DataOutputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;

import lenz.htw.zaip.Board;

public class NetworkTest {
	private static final long SEED = 4711;
	/**
	 * A new server per test, driven in-process, with four NetworkClients on the same machine.
	 */
	private final GameServer server = new GameServer();
	private NetworkClient[] clients;

	/**
	 * acceptClients blocks until four clients have joined, so it runs on its own thread while
	 * joinFour connects them.
	 */
	private void acceptFour(String... names) throws InterruptedException {
		Thread accept = new Thread(() -> server.acceptClients(SEED));
		accept.start();
		clients = joinFour(names);
		accept.join();
	}

	@After
	public void disconnect() {
		for (int p = 0; p < 4; p++) {
			if (server.clients[p] != null) {
				server.disconnect(p);
			}
		}
	}

	@Test
	public void joinsFourClientsWithCleanNamesAndTheSameBoard() throws Exception {
		Thread accept = new Thread(() -> server.acceptClients(SEED));
		accept.start();
		Socket outdated = null;
		// Retries for about 30 seconds until the server listens before sending a client with an
		// unexpected version byte.
		for (int tries = 0; outdated == null; tries++) {
			try {
				outdated = new Socket("localhost", GameServer.PORT);
			} catch (ConnectException e) {
				assertTrue(tries < 300);
				sleep(100);
			}
		}
		try (Socket client = outdated) {
			DataOutputStream out = new DataOutputStream(client.getOutputStream());
			out.write(GameServer.SERVER_VERSION + 1);
			out.writeUTF("old");
			out.flush();
			// The names become upper case, cut to 15 characters, with _ and ~ turned into spaces;
			// Set.of below also shows the outdated client is not among the four.
			clients = joinFour("abcdefghijklmnopqrs", "x_y", "b~", "d");
		}
		accept.join();

		Set<String> names = new HashSet<>();
		Board board = new Board(SEED);
		for (int p = 0; p < 4; p++) {
			names.add(server.clients[p].teamName);
			for (int x = 0; x < 32; x++) {
				for (int y = 0; y < 32; y++) {
					assertEquals(board.cells[x][y], clients[p].getBoard(x, y));
				}
			}
			for (int bot = 0; bot < 3; bot++) {
				// Each bot starts on a cell that is not -1, the value the example client treats as
				// an obstacle.
				assertNotEquals(-1, clients[p].getBoard(clients[p].convertCoord2Board(clients[p].getX(p, bot)),
						clients[p].convertCoord2Board(clients[p].getY(p, bot))));
			}
		}
		assertEquals(Set.of("ABCDEFGHIJKLMNO", "X Y", "B ", "D"), names);
	}

	@Test
	public void movementVectorsAreScaledAndClamped() throws Exception {
		acceptFour("a", "b", "c", "d");
		clients[0].setMoveDirection(0, 3, 4);
		clients[0].setMoveDirection(1, 0, 0);
		// Client 1's vector fields are written directly, skipping setMoveDirection, so the
		// server's own handling of raw values is tested.
		clients[1].moveInput.dx[0] = .1f;
		clients[1].moveInput.dx[1] = Float.NaN;
		clients[1].moveInput.dy[1] = .001f;
		clients[1].moveInput.dy[2] = Float.NEGATIVE_INFINITY;
		// Preset to 1 so the await below can tell that client 0's zero vector has actually been
		// read.
		server.clients[0].moves.dx[1] = 1;
		Board board = new Board(SEED);
		server.startBroadcast(board.xs, board.ys);

		await("replies read", () -> server.clients[1].moves.dx[0] != 0 && server.clients[0].moves.dx[1] == 0);
		// The vector (3, 4) of length 5 becomes (0.6, 0.8) times 1/64, that is 3/320 and 4/320.
		assertEquals(3 / 320f, server.clients[0].moves.dx[0], 1e-7);
		assertEquals(4 / 320f, server.clients[0].moves.dy[0], 1e-7);
		// A short vector (0.1, 0) is scaled up to length 1/64, while vectors containing NaN or
		// infinity arrive as zero.
		assertArrayEquals(new float[] { 1 / 64f, 0, 0 }, server.clients[1].moves.dx, 1e-7f);
		assertArrayEquals(new float[] { 0, 0, 0 }, server.clients[1].moves.dy, 0);
	}

	@Test
	public void clientsFollowBroadcastsAcrossTheRingWrap() throws Exception {
		acceptFour("a", "b", "c", "d");
		Board board = new Board(SEED);
		board.xs[2][1] = .25f;
		board.ys[3][0] = -.5f;
		server.startBroadcast(board.xs, board.ys);
		for (int k = 0; k < 300; k++) {
			// Records 300 changes: cell (k % 32, k / 32) goes to player k % 4, stored as that
			// player plus one.
			server.recordMove(k % 32, k / 32, k % 4);
			int last = k;
			if (k == 199) {
				// Waits until change 199 reaches every client, then records the last 100 after
				// clients have read the first batch; 199 % 4 = 3 gives 4.
				await("first changes sent", () -> Arrays.stream(clients).allMatch(c -> c.getBoard(last % 32, last / 32) == 4));
			}
		}
		for (NetworkClient client : clients) {
			await("changes after the wrap", () -> client.getBoard(299 % 32, 299 / 32) == 4);
			for (int k = 0; k < 300; k++) {
				assertEquals(k % 4 + 1, client.getBoard(k % 32, k / 32));
			}
			assertEquals(.25f, client.getX(2, 1), 0);
			assertEquals(-.5f, client.getY(3, 0), 0);
			// A coordinate c maps to cell (c + 1) * 16: (0.25 + 1) * 16 = 20 and (-0.5 + 1) * 16 =
			// 8.
			assertEquals(20, client.convertCoord2Board(client.getX(2, 1)));
			assertEquals(8, client.convertCoord2Board(client.getY(3, 0)));
			assertEquals(.25f, client.convertBoard2Coord(20), 0);
		}

		disconnect();
		for (NetworkClient client : clients) {
			await("connection ended", () -> !client.isAlive());
		}
	}
}

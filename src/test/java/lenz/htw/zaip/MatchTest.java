package lenz.htw.zaip;

import static lenz.htw.zaip.net.TestClients.await;
import static lenz.htw.zaip.net.TestClients.joinFour;
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

import lenz.htw.zaip.net.NetworkClient;

public class MatchTest {
	private Match match;
	private NetworkClient[] clients;

	/** A one-second match whose board is free from cell 8 to 24 on both axes. */
	private void joinMatch() throws InterruptedException {
		Thread accept = new Thread(() -> match = new Match(1, 99));
		accept.start();
		clients = joinFour("a", "b", "c", "d");
		accept.join();
		for (int x = 8; x <= 24; x++) {
			Arrays.fill(match.board.cells[x], 8, 25, (byte) 0);
		}
		// every bot at the centre of a cell of its own
		for (int n = 0; n < 4; n++) {
			for (int bot = 0; bot < 3; bot++) {
				place(n, bot, 9 + 4 * bot, 9 + 4 * n, 0, 0);
			}
		}
	}

	private void place(int n, int bot, int cellX, int cellY, float offsetX, float offsetY) {
		match.board.xs[n][bot] = (cellX + offsetX) / 16 - 1;
		match.board.ys[n][bot] = (cellY + offsetY) / 16 - 1;
	}

	private int owned(int n) {
		int count = 0;
		for (byte[] column : match.board.cells) {
			for (byte cell : column) {
				count += cell == n + 1 ? 1 : 0;
			}
		}
		return count;
	}

	@Test
	public void botsMoveClaimCellsAndScore() throws Exception {
		joinMatch();
		// team 0: bot 0 moves along Y, so it claims nothing after it has left its start cell
		clients[0].setMoveDirection(0, 0, 1);
		// team 1: bot 1 moves against an obstacle, bot 2 stands off-centre and claims a neighbour
		match.board.cells[14][13] = -1;
		clients[1].setMoveDirection(1, 1, 0);
		place(1, 2, 17, 13, .1f, -.3f);
		// teams 2 and 3 share a cell; team 3 moves after team 2 and takes it every round
		place(2, 1, 20, 20, 0, 0);
		place(3, 1, 20, 20, 0, 0);

		match.run();

		int bot0X = Math.round((match.board.xs[0][0] + 1) * 16);
		int bot0Y = Math.round((match.board.ys[0][0] + 1) * 16);
		assertTrue("bot 0 moved", bot0Y > 10);
		assertEquals(0, match.board.cells[bot0X][bot0Y]);
		assertEquals(0, match.board.cells[9][10]);

		assertEquals(13 / 16f - 1, match.board.xs[1][1], 1 / 32f);
		assertTrue("bot 1 moved up to the obstacle", match.board.xs[1][1] > 13 / 16f - 1);
		assertEquals(2, match.board.cells[18][13]);
		assertEquals(2, clients[0].getBoard(18, 13));

		assertEquals(4, match.board.cells[20][20]);
		for (int n = 0; n < 4; n++) {
			assertEquals("score of team " + n, owned(n), match.getScore(n));
		}
		for (NetworkClient client : clients) {
			await("connection ended", () -> !client.isAlive());
		}
	}

	@Test
	public void aTieForTheBestScoreIsADrawButALaterHigherScoreWins() throws Exception {
		joinMatch();
		match.run();
		assertEquals(-1, match.winner);

		joinMatch();
		place(2, 2, 17, 17, .1f, -.3f);
		match.run();
		assertEquals(3, match.winner);
	}
}

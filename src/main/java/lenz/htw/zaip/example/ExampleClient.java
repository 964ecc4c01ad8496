package lenz.htw.zaip.example;

import java.io.IOException;
import java.util.Random;

import lenz.htw.zaip.net.NetworkClient;

/**
 * Example bot program: joins a match and steers each bot straight on until half a cell ahead
 * lies an obstacle, then turns it to a new random direction.
 */
public class ExampleClient {
	public static void main(String[] args) throws IOException, InterruptedException {
		String host = args.length > 0 ? args[0] : "localhost";
		String teamName = args.length > 1 ? args[1] : "EXAMPLE";
		NetworkClient client = new NetworkClient(host, teamName);
		int me = client.getMyPlayerNumber();
		System.out.println(teamName + " plays as player " + me);

		Random rand = new Random();
		float[][] directions = new float[3][2];
		while (client.isAlive()) {
			for (int bot = 0; bot < 3; bot++) {
				float aheadX = client.getX(me, bot) + directions[bot][0] / 32;
				float aheadY = client.getY(me, bot) + directions[bot][1] / 32;
				if (directions[bot][0] == 0 && directions[bot][1] == 0
						|| client.getBoard(client.convertCoord2Board(aheadX), client.convertCoord2Board(aheadY)) == -1) {
					double angle = rand.nextDouble() * 2 * Math.PI;
					directions[bot][0] = (float) Math.cos(angle);
					directions[bot][1] = (float) Math.sin(angle);
				}
				client.setMoveDirection(bot, directions[bot][0], directions[bot][1]);
			}
			Thread.sleep(50);
		}
		System.out.println(teamName + " disconnected");
	}
}

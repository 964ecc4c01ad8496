/*
 * Starts the server in a separate JVM and checks it from outside: its console lines are gathered
 * on a reader thread and polled by prefix, its window is screen-captured and cropped to the
 * non-black area, and pixel colours are counted in fixed row bands for the timer, board and
 * scores. Clients join through TestClients, and each test's process is killed afterwards.
 */
package lenz.htw.zaip;

import static lenz.htw.zaip.net.TestClients.joinFour;
import static org.junit.Assert.*;

import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.IntPredicate;

import org.junit.After;
import org.junit.Test;

import lenz.htw.zaip.net.GameServer;
import lenz.htw.zaip.net.NetworkClient;

/** Runs the server as its own program, in a window on the test's display. */
public class ServerTest {
	private Process server;
	/**
	 * Written by the reader thread and read by the test thread, hence the synchronized list.
	 */
	private final List<String> output = Collections.synchronizedList(new ArrayList<>());
	/** Words put before the java command, such as a launcher that gives the server its own network. */
	private List<String> launcher = List.of();

	private void start(String... args) throws IOException {
		// Reuses this JVM's java binary, native library path and class path, so the server runs
		// the same build as the test.
		List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-Dorg.lwjgl.librarypath=" + System.getProperty("org.lwjgl.librarypath"), "-cp",
				System.getProperty("java.class.path"), Server.class.getName()));
		command.addAll(List.of(args));
		// Prepended at index 0 so the launcher wraps the whole java command.
		command.addAll(0, launcher);
		// Cleared so that indices returned by awaitLine count from this run's first line.
		output.clear();
		// Merging stderr into stdout lets error output be matched too.
		server = new ProcessBuilder(command).redirectErrorStream(true).start();
		Thread reader = new Thread(() -> {
			try (BufferedReader lines = new BufferedReader(new InputStreamReader(server.getInputStream()))) {
				for (String line; (line = lines.readLine()) != null;) {
					output.add(line);
				}
			} catch (IOException e) {
			}
		});
		// A daemon thread, so a reader blocked on a live process cannot keep the test JVM running.
		reader.setDaemon(true);
		reader.start();
	}

	/**
	 * Returns the index of the first line starting with the prefix, polling 300 times at 100 ms,
	 * about 30 seconds, before failing with all output so far.
	 */
	private int awaitLine(String start) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			// Holds the list's lock so size and get see one consistent list while the reader keeps
			// appending.
			synchronized (output) {
				for (int n = 0; n < output.size(); n++) {
					if (output.get(n).startsWith(start)) {
						return n;
					}
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no line " + start + " in " + output);
	}

	@After
	public void stop() throws InterruptedException {
		// Waits for the process to end, so the next start does not overlap it; printsUsageAndSeed
		// calls it once by hand, and the second process is stopped here.
		server.destroyForcibly().waitFor();
	}

	/**
	 * The window, once two captures in a row find it the same size: a capture taken while a frame
	 * is still being copied to the screen holds only part of the window.
	 */
	private static BufferedImage window() throws Exception {
		BufferedImage previous = nonBlack(), next;
		while ((next = nonBlack()).getWidth() != previous.getWidth() || next.getHeight() != previous.getHeight()) {
			previous = next;
		}
		return next;
	}

	/** The part of the screen that is not black, once the window has drawn a frame. */
	private static BufferedImage nonBlack() throws Exception {
		BufferedImage screen = new Robot().createScreenCapture(new Rectangle(Toolkit.getDefaultToolkit().getScreenSize()));
		// Bounds start inverted, with right at -1 marking that no non-black pixel was found;
		// pixels spanning x 10 to 959 give a width of 959 - 10 + 1 = 950.
		int left = screen.getWidth(), top = screen.getHeight(), right = -1, bottom = 0;
		for (int x = 0; x < screen.getWidth(); x++) {
			for (int y = 0; y < screen.getHeight(); y++) {
				if ((screen.getRGB(x, y) & 0xffffff) != 0) {
					left = Math.min(left, x);
					right = Math.max(right, x);
					top = Math.min(top, y);
					bottom = Math.max(bottom, y);
				}
			}
		}
		// An all-black screen means no frame is drawn yet, so it retries after 100 ms, with no
		// limit.
		if (right < 0) {
			Thread.sleep(100);
			return nonBlack();
		}
		return screen.getSubimage(left, top, right - left + 1, bottom - top + 1);
	}

	/** Counts the pixels of a colour in rows fromY to toY of the window. */
	private static int count(BufferedImage window, int fromY, int toY, IntPredicate colour) {
		int count = 0;
		for (int x = 0; x < window.getWidth(); x++) {
			for (int y = fromY; y < toY; y++) {
				count += colour.test(window.getRGB(x, y) & 0xffffff) ? 1 : 0;
			}
		}
		return count;
	}

	/**
	 * True when each channel is at least 128.
	 */
	private static final IntPredicate BRIGHT = rgb -> (rgb & 0x808080) == 0x808080;
	/**
	 * True when the summed channel distance from (255, 229, 102) is under 12.
	 */
	private static final IntPredicate RESULT_COLOUR = rgb -> Math.abs((rgb >> 16) - 255) + Math.abs((rgb >> 8 & 255) - 229)
			+ Math.abs((rgb & 255) - 102) < 12;
	/**
	 * Tests for a strong red, blue, red with green, and green channel with the other channels low,
	 * in player order 0 to 3 as joined below.
	 */
	private static final IntPredicate[] TEAM_COLOURS = { rgb -> rgb >> 16 > 200 && (rgb & 0xffff) < 0x5050,
			rgb -> (rgb & 255) > 200 && rgb >> 8 < 0x5050, rgb -> rgb >> 8 > 0xc8c8 && (rgb & 255) < 80,
			rgb -> (rgb >> 8 & 255) > 200 && (rgb & 0xff00ff) < 0x500050 };

	@Test
	public void printsUsageAndSeed() throws Exception {
		start("640");
		// One argument is too few, so the usage line comes first and a random seed, possibly
		// negative, is chosen.
		assertEquals(0, awaitLine("Start with 2-4 integer parameters"));
		assertTrue(output.get(awaitLine("Seed for this level: ")).matches("Seed for this level: -?\\d+"));
		awaitLine("Server listening on ");
		stop();

		start("640", "480", "5", "1234");
		// With a seed given, no usage line appears and the seed line is the first output.
		assertEquals(0, awaitLine("Seed for this level: 1234"));
		awaitLine("Server listening on ");
	}

	@Test
	public void startsOnAMachineWithOnlyLoopback() throws Exception {
		// unshare -rn gives the server a new network namespace where only loopback exists; sh
		// brings it up and then execs the java command, the trailing sh filling $0.
		launcher = List.of("unshare", "-rn", "sh", "-c", "ip link set lo up && exec \"$@\"", "sh");
		start("640", "480", "5", "1234");
		awaitLine("Server listening on 127.0.0.1:" + GameServer.PORT);
	}

	@Test
	public void showsTheBoardTimerAndScores() throws Exception {
		start("950", "760", "2", "5");
		joinFour("red", "blue", "yellow", "green");
		awaitLine("Press <space> to start the game...");
		BufferedImage window = window();
		// The first two arguments are the window's width and height.
		assertEquals(950, window.getWidth());
		assertEquals(760, window.getHeight());
		// Row bands: timer in rows 0 to 70 of the leftmost 80 columns, board in rows 70 to 700,
		// scores in rows 715 to 760.
		assertTrue("timer", count(window.getSubimage(0, 0, 80, 760), 0, 70, BRIGHT) > 20);
		assertTrue("obstacles", count(window, 70, 700, BRIGHT) > 1000);
		for (IntPredicate colour : TEAM_COLOURS) {
			assertTrue("score", count(window, 715, 760, colour) > 10);
		}
	}

	@Test
	public void spaceStartsTheMatchUntilTheTimeRunsOut() throws Exception {
		start("950", "760", "2", "5");
		NetworkClient[] clients = joinFour("red", "blue", "yellow", "green");
		for (NetworkClient client : clients) {
			// Every team's bot 1 moves diagonally, so each team claims new cells once the match
			// runs.
			client.setMoveDirection(1, 1, 1);
		}
		awaitLine("Press <space> to start the game...");
		float startX = clients[0].getX(1, 1);
		BufferedImage before = window();
		Rectangle screen = new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
		Robot robot = new Robot();
		robot.mouseMove(screen.width / 2, screen.height / 2);
		robot.keyPress(KeyEvent.VK_SPACE);
		Thread.sleep(200);
		robot.keyRelease(KeyEvent.VK_SPACE);
		// After a second of play the bot has moved and each team's colour covers at least 300 more
		// board pixels than before the start.
		Thread.sleep(1000);
		assertNotEquals(startX, clients[0].getX(1, 1));
		BufferedImage window = window();
		for (IntPredicate colour : TEAM_COLOURS) {
			assertTrue("claimed cells", count(window, 70, 700, colour) > count(before, 70, 700, colour) + 300);
		}

		int result = awaitLine("Final result:");
		// Gives the reader thread time to collect the four score lines that follow the heading.
		Thread.sleep(500);
		for (int n = 1; n <= 4; n++) {
			assertTrue(output.get(result + n).matches("(RED|BLUE|YELLOW|GREEN): \\d+"));
		}
		for (NetworkClient client : clients) {
			assertFalse(client.isAlive());
		}
		assertTrue("WINS! or DRAW!", count(window(), 150, 600, RESULT_COLOUR) > 200);
	}
}

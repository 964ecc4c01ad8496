/*
 * Test helpers shared by the network and match tests: joining four clients concurrently, polling a
 * condition with a timeout, and sleeping without a checked exception.
 */
package lenz.htw.zaip.net;

import java.net.ConnectException;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;

/**
 * Joins four NetworkClients to the server on localhost, in parallel, since the server answers
 * only once all four have connected.
 */
public final class TestClients {
	/**
	 * Uses exactly names[0] to names[3] and returns the clients indexed by the player number the
	 * server assigned, not by join order.
	 */
	public static NetworkClient[] joinFour(String... names) {
		CompletableFuture<?>[] joins = new CompletableFuture<?>[4];
		for (int i = 0; i < 4; i++) {
			String name = names[i];
			joins[i] = CompletableFuture.supplyAsync(() -> {
				for (int tries = 0;; tries++) {
					try {
						return new NetworkClient("localhost", name);
					} catch (ConnectException e) {
						// Retries a refused connection for about 30 seconds while the server is
						// not yet listening; any other exception fails at once.
						if (tries == 300) {
							throw new IllegalStateException(e);
						}
						sleep(100);
					} catch (Exception e) {
						throw new IllegalStateException(e);
					}
				}
			}, task -> new Thread(task).start());
		}
		NetworkClient[] byPlayer = new NetworkClient[4];
		for (CompletableFuture<?> join : joins) {
			NetworkClient client = (NetworkClient) join.join();
			byPlayer[client.getMyPlayerNumber()] = client;
		}
		return byPlayer;
	}

	/** Waits up to five seconds for the condition. */
	public static void await(String what, BooleanSupplier condition) {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			sleep(25);
		}
		// Checks once more after the last sleep, so a condition that becomes true at the end still
		// passes.
		if (!condition.getAsBoolean()) {
			throw new AssertionError(what);
		}
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}
}

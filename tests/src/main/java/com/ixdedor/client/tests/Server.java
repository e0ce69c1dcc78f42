/*
 * Creates at most one StubServer for the whole process, lazily and under a lock. It is created
 * only when IXDEDOR_NO_SERVER is set to any value, and it listens on IXDEDOR_PORT with the seed
 * JSON read from the file at IXDEDOR_SEED. Later calls return the same instance, and nothing here
 * stops it.
 */
package com.ixdedor.client.tests;

import java.io.IOException;
import java.nio.file.Paths;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ixdedor.stub.server.StubServer;

/**
 * The stand-in server the program talks to (IXDEDOR_PORT), started in this process when the run
 * asks for it (IXDEDOR_NO_SERVER), so that a test's own call may set a customer's plan paid.
 */
public final class Server {

	private static StubServer server;

	private Server() {
	}

	/** The in-process server, or null when the program talks to one of its own. */
	public static synchronized StubServer get() throws IOException {
		if (server == null && System.getenv("IXDEDOR_NO_SERVER") != null) {
			// If IXDEDOR_PORT is unset or not a number, parseInt throws NumberFormatException.
			server = new StubServer(Integer.parseInt(System.getenv("IXDEDOR_PORT")), new ObjectMapper().readTree(Paths.get(System.getenv("IXDEDOR_SEED")).toFile()), null);
			server.start();
		}
		return server;
	}
}

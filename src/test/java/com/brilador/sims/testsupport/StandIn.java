package com.brilador.sims.testsupport;

import java.io.IOException;
import java.net.Socket;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/** A stand-in server of stubs/ (a python3 script) started for a test and stopped by close(). */
public final class StandIn implements AutoCloseable {

	public static final Path STUBS = InstallTree.ROOT.getParent().resolve("stubs");

	private final Process process;

	/** Starts stubs/<script> with the port and the extra arguments, and waits until the port answers. */
	public StandIn(String script, int port, String... args) throws IOException, InterruptedException {
		List<String> command = new ArrayList<>(List.of("python3", STUBS.resolve(script).toString(), String.valueOf(port)));
		command.addAll(List.of(args));
		process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		for (int i = 0; i < 100; i++) {
			try (Socket socket = new Socket("127.0.0.1", port)) {
				return;
			} catch (IOException notYet) {
				if (!process.isAlive()) {
					break;
				}
				Thread.sleep(100);
			}
		}
		process.destroy();
		throw new IOException(script + " does not answer on port " + port);
	}

	@Override
	public void close() {
		process.destroy();
	}
}

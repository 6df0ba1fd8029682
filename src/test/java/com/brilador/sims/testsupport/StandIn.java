package com.brilador.sims.testsupport;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

/** A server the tests poll, started from stubs/ (or any command) and stopped with its children. */
public final class StandIn implements AutoCloseable {

	public static final Path STUBS = InstallTree.ROOT.resolve("../stubs").normalize();
	private final Process process;

	private StandIn(Process process) {
		this.process = process;
	}

	/** Starts the command with its output in a log file under target/ and waits until the TCP port answers. */
	public static StandIn start(int port, String... command) throws IOException, InterruptedException {
		File log = InstallTree.ROOT.resolve("../target/standin-" + port + ".log").toFile();
		StandIn standIn = new StandIn(new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start());
		for (int i = 0; i < 240 && standIn.process.isAlive(); i++) {
			try (Socket socket = new Socket()) {
				socket.connect(new InetSocketAddress("127.0.0.1", port), 500);
				return standIn;
			} catch (IOException notYet) {
				Thread.sleep(250);
			}
		}
		standIn.close();
		throw new IOException("nothing answers on port " + port + ", see " + log);
	}

	/** Writes cert.pem and key.pem, self-signed for 127.0.0.1 and localhost, into dir. */
	public static void selfSignedCert(Path dir) throws IOException, InterruptedException {
		selfSignedCert(dir, "", "IP:127.0.0.1,DNS:localhost");
	}

	/** Writes &lt;prefix&gt;cert.pem and &lt;prefix&gt;key.pem, self-signed for the subject alternative names, into dir. */
	public static void selfSignedCert(Path dir, String prefix, String names) throws IOException, InterruptedException {
		Process openssl = new ProcessBuilder("openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "2",
				"-subj", "/CN=monitored", "-addext", "subjectAltName=" + names,
				"-keyout", dir.resolve(prefix + "key.pem").toString(), "-out", dir.resolve(prefix + "cert.pem").toString())
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		if (openssl.waitFor() != 0) {
			throw new IOException("openssl failed");
		}
	}

	public Process process() {
		return process;
	}

	@Override
	public void close() throws InterruptedException {
		process.descendants().forEach(ProcessHandle::destroy);
		process.destroy();
		process.waitFor(10, TimeUnit.SECONDS);
	}
}

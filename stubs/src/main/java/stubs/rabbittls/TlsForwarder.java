package stubs.rabbittls;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

/**
 * Stand-in for RabbitMQ's TLS listener: the agent consumer reaches the broker only over TLS 1.2,
 * and the broker here listens in plain AMQP. It accepts TLS 1.2 on 127.0.0.1:<port> and hands
 * each connection on to the plain broker port. The server key is made with the JDK's keytool the
 * first time, in the key store file given.
 *
 *   TlsForwarder <port> <broker host:port> <key store file>
 */
public final class TlsForwarder implements AutoCloseable {

	private static final char[] STORE_PASSWORD = "rabbit-tls".toCharArray();

	private final ServerSocket server;

	private TlsForwarder(ServerSocket server) {
		this.server = server;
	}

	public static void main(String[] args) throws Exception {
		start(Integer.parseInt(args[0]), args[1], Paths.get(args[2]));
		System.out.println("TLS 1.2 on 127.0.0.1:" + args[0] + " -> " + args[1]);
		Thread.currentThread().join();
	}

	/** Listens on the port and forwards in the background until closed. */
	public static TlsForwarder start(int port, String broker, Path keyStore) throws Exception {
		if (!Files.exists(keyStore)) {
			String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
			Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "rabbit", "-keyalg", "RSA", "-keysize", "2048",
					"-validity", "3650", "-dname", "CN=127.0.0.1", "-storetype", "PKCS12", "-keystore", keyStore.toString(),
					"-storepass", new String(STORE_PASSWORD), "-keypass", new String(STORE_PASSWORD)).inheritIO().start();
			if (process.waitFor() != 0) {
				throw new IOException("keytool failed");
			}
		}
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore.toFile())) {
			store.load(in, STORE_PASSWORD);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, STORE_PASSWORD);
		SSLContext context = SSLContext.getInstance("TLSv1.2");
		context.init(keys.getKeyManagers(), null, null);
		SSLServerSocket server = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getLoopbackAddress());
		server.setEnabledProtocols(new String[] { "TLSv1.2" });
		String host = broker.substring(0, broker.lastIndexOf(':'));
		int brokerPort = Integer.parseInt(broker.substring(broker.lastIndexOf(':') + 1));
		Thread acceptor = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket client = server.accept();
					Socket upstream = new Socket(host, brokerPort);
					pump(client, upstream);
					pump(upstream, client);
				} catch (IOException ex) {
					if (!server.isClosed()) {
						System.err.println("TlsForwarder: " + ex.getMessage());
					}
				}
			}
		}, "tls-forwarder-" + port);
		acceptor.setDaemon(true);
		acceptor.start();
		return new TlsForwarder(server);
	}

	/** Copies one direction until either side closes, then closes both. */
	private static void pump(Socket from, Socket to) {
		Thread thread = new Thread(() -> {
			byte[] buffer = new byte[16384];
			try (InputStream in = from.getInputStream(); OutputStream out = to.getOutputStream()) {
				int count;
				while ((count = in.read(buffer)) >= 0) {
					out.write(buffer, 0, count);
					out.flush();
				}
			} catch (IOException ex) {
				// the other direction closed the sockets
			} finally {
				closeQuietly(from);
				closeQuietly(to);
			}
		}, "tls-forwarder-pump");
		thread.setDaemon(true);
		thread.start();
	}

	private static void closeQuietly(Socket socket) {
		try {
			socket.close();
		} catch (IOException ex) {
			// already closed
		}
	}

	@Override
	public void close() throws IOException {
		server.close();
	}
}

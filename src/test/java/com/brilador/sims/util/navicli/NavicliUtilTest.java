package com.brilador.sims.util.navicli;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/** Remote NaviCli access: the timeout its callers give, in seconds, is how long the answer may take. */
class NavicliUtilTest {

	@Test
	void aRemoteAnswerComingWithinTheTimeoutIsTaken() throws Exception {
		try (ServerSocket remote = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// the remote side runs the command, then answers with the length and the text
			Thread answer = new Thread(() -> {
				try (Socket client = remote.accept()) {
					client.getInputStream().read(new byte[64]);
					Thread.sleep(300);
					byte[] text = "Array Name:  VNX_Lab".getBytes(StandardCharsets.US_ASCII);
					DataOutputStream out = new DataOutputStream(client.getOutputStream());
					out.writeInt(text.length);
					out.write(text);
					out.flush();
				} catch (Exception e) {
					// the client gave up
				}
			});
			answer.start();
			assertEquals("Array Name:  VNX_Lab", NavicliUtil.getNavicliResponse("arrayname", "127.0.0.1", remote.getLocalPort(), 5));
			answer.join();
		}
	}
}

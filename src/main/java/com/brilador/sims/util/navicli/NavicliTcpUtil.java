/*
 * Exchanges raw bytes with a remote NaviCli service over one TCP socket. The constructor connects
 * and sets the read timeout, write sends and flushes a buffer, and read takes one length-prefixed
 * reply. Call close when finished so the socket is released.
 */
package com.brilador.sims.util.navicli;

import com.brilador.sims.main.CLIDataCollector;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.StreamCorruptedException;
import java.net.Socket;

public class NavicliTcpUtil{
    Socket socket = null;
    DataOutputStream out = null;
    DataInputStream in = null;

    /**
     * timeout is in milliseconds and bounds each blocking read on the socket; getRemoteInfo
     * converts its seconds value before calling.
     */
    public NavicliTcpUtil(String hostName, int port, int timeout) throws Exception {
        socket = new Socket(hostName, port);
        socket.setSoTimeout(timeout);
        in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
    }
    public void write(byte buf[], int len) throws Exception {
        out.write(buf, 0, len);
        out.flush();
    }
    /**
     * Replies are framed by a length: readInt consumes four bytes as a big-endian signed int, then
     * readFully blocks until exactly that many bytes arrive, throwing EOFException if the peer
     * closes early or SocketTimeoutException once the timeout passes.
     */
    public byte[] read() throws Exception {
        int len = 0;
        try {
        	len = in.readInt();
        	CLIDataCollector.logger.info("[NavicliTcpUtil] read:: LEN RECVD = "+len);
        }catch(StreamCorruptedException sce) {
        	CLIDataCollector.logger.info("[NavicliTcpUtil] read:: Exception Message: "+sce.getMessage());
        	CLIDataCollector.PrintStacktrace(sce);
        }
        byte[] bArr = new byte[len];
        in.readFully(bArr, 0, len);
        return bArr;
    }

    /**
     * Closing the socket also closes its streams, and nulling the field makes a second close a
     * no-op.
     */
    public void close() throws Exception {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }
}

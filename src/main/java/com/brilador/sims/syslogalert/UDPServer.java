/*
 * Runs as a thread that listens on a UDP port and turns each datagram it receives into a trimmed
 * UTF-8 string in the shared AlertMessageQueue. run hands off to UDPSelectServer, which binds one
 * non-blocking DatagramChannel, registers it for reads with a GetData buffer attached, and loops
 * on select forever. Each time the channel is readable, read fills that single attached buffer,
 * decodes only the received bytes, queues the text and resets the buffer for the next datagram.
 */
package com.brilador.sims.syslogalert;

import com.brilador.sims.main.LogAnalyzerMain;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class UDPServer  extends Thread{
    /**
     * Read once, when the class is initialized, so every server thread binds this same port.
     */
    static int UDPPort = SyslogUtil.GetPortForUDPServer();
    static int BUF_SZ = 4096;
    /**
     * Only appends happen here; other threads take from it, and code that iterates a
     * Collections.synchronizedList must hold the list's lock while doing so.
     */
    public static List<String> AlertMessageQueue = Collections.synchronizedList(new ArrayList<String>() );
    
    /**
     * One instance is attached to the only registered key, so every datagram reuses ReqByteBuff
     * and SocAddr ends up holding the sender of the latest datagram.
     */
    class GetData{
        ByteBuffer ReqByteBuff = null;
        ByteBuffer RespByteBuff = null;
        SocketAddress SocAddr = null;
        public GetData(){
            // A datagram longer than BUF_SZ bytes is cut to 4096, because DatagramChannel.receive
            // silently drops whatever does not fit.
            ReqByteBuff = ByteBuffer.allocate(BUF_SZ);
        }
    }

    @Override
    public void run() {
        UDPSelectServer();
    }
    
    private void UDPSelectServer() {
        Selector selector = null;
        DatagramChannel channel = null;
        SelectionKey clientKey;
        // If opening or binding fails, this outer catch logs it and the finally block closes
        // whatever was opened.
        try{
            selector = Selector.open();
            channel = DatagramChannel.open();
            InetSocketAddress isa = new InetSocketAddress(UDPPort);
            channel.socket().bind(isa);
            channel.configureBlocking(false);
            clientKey = channel.register(selector,SelectionKey.OP_READ);
            clientKey.attach(new GetData());
            while(true)
            {
                try{
                    int num = selector.select();
                    if (num == 0)
                        continue;
                    // The selector never removes keys from its selected set, so the set is cleared
                    // after each pass; otherwise the key would stay there and the next select()
                    // would not count it again.
                    Set Keys = selector.selectedKeys();
                    Iterator selectedKeys = Keys.iterator();
                    while(selectedKeys.hasNext())
                    {
                        try{
                            SelectionKey key = (SelectionKey) selectedKeys.next();
                            if (!key.isValid())
                                continue;
                            if(key.isReadable()) {
                                read(key);
                            }
                        } catch (Exception e){
                            LogAnalyzerMain.logger.error("UPDServer :: Exception caught. Message :  " + (e != null ? e : ""));
                        }
                    }
                    Keys.clear();
                }
                catch(Exception e)
                {
                    LogAnalyzerMain.logger.error("UPDServer :: Exception caught. Message :  " + (e != null ? e : ""));
                }
            }
        } catch(Exception e) {
            LogAnalyzerMain.logger.error("UPDServer :: Exception caught Network Error. Message : " + (e != null?e:""));
        }finally {
            // Nested finally blocks make the selector close even when closing the channel throws.
            try {
                try {
                    if(channel != null)
                    channel.close();
                } catch (Exception e) {
                    LogAnalyzerMain.logger.error("UPDServer :: Exception caught while closing channel. Message : " + (e));
                }
            } finally {
                try {
                    if(selector != null)
                    selector.close();
                } catch (Exception e) {
                    LogAnalyzerMain.logger.error("UPDServer :: Exception caught while closing selector. Message : " + (e));
                }
            }
        }
    }
    private void read(SelectionKey key) throws Exception {
        DatagramChannel chan = (DatagramChannel) key.channel();
        GetData getdata = (GetData)key.attachment();
        getdata.SocAddr = chan.receive(getdata.ReqByteBuff);
        // only the bytes of the datagram just received
        String JSONObjectString = new String(getdata.ReqByteBuff.array(), 0, getdata.ReqByteBuff.position(), "UTF-8");
        // trim removes leading and trailing characters at or below a space, such as a trailing
        // newline or NUL padding.
        JSONObjectString = JSONObjectString.trim();
        AlertMessageQueue.add(JSONObjectString);
        // clear sets the position back to 0, so the next receive writes from the start and the
        // position-bounded decode sees only that datagram.
        getdata.ReqByteBuff.clear();
    }

}

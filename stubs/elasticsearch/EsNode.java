// Stands in for the log analyzer's Elasticsearch 6.x cluster: one Elasticsearch 6.8 node of the
// Maven Central jars (org.elasticsearch:elasticsearch with transport-netty4-client, already in
// target/lib), HTTP and transport on 127.0.0.1. Started by ./start beside this file.
//   java -cp 'target/lib/*' EsNode.java <home dir> <cluster name> <http port> <transport port>
import java.nio.file.Paths;
import java.util.Collections;

import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.node.InternalSettingsPreparer;
import org.elasticsearch.node.Node;
import org.elasticsearch.transport.Netty4Plugin;

public class EsNode extends Node {

	EsNode(Settings settings) {
		super(InternalSettingsPreparer.prepareEnvironment(settings, null), Collections.singletonList(Netty4Plugin.class), true);
	}

	@Override
	protected void registerDerivedNodeNameWithLogger(String nodeName) {
	}

	public static void main(String[] args) throws Exception {
		Settings settings = Settings.builder()
				.put("path.home", Paths.get(args[0]).toAbsolutePath().toString())
				.put("cluster.name", args[1])
				.put("node.name", "loganalyzer-node")
				.put("network.host", "127.0.0.1")
				.put("http.port", args[2])
				.put("transport.tcp.port", args[3])
				.put("discovery.type", "single-node")
				.put("http.type", Netty4Plugin.NETTY_HTTP_TRANSPORT_NAME)
				.put("transport.type", Netty4Plugin.NETTY_TRANSPORT_NAME)
				.build();
		Node node = new EsNode(settings).start();
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try {
				node.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}));
		System.out.println("EsNode started: http 127.0.0.1:" + args[2] + ", transport 127.0.0.1:" + args[3]);
		Thread.currentThread().join();
	}
}

package stubs.itamreceiver;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.jws.WebService;
import javax.xml.namespace.QName;
import javax.xml.ws.Endpoint;
import javax.xml.ws.WebServiceContext;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.handler.MessageContext;

import com.brilador.UpdatedSystem;
import com.brilador.UpdatedSystemsService;

/**
 * Stand-in for the ITAM server's SOAP receiver of updated systems and software deployment task
 * statuses (the service the ITAM notification client TorreRix_2 calls). It implements the part's
 * own UpdatedSystemsService, serves its WSDL at &lt;address&gt;?wsdl, takes only calls with HTTP basic
 * auth of a user=password line of the users file, and appends each call to the record file.
 *
 *     ./run ITAMReceiver http://127.0.0.1:21310/notification &lt;users file&gt; &lt;record file&gt;
 */
@WebService(endpointInterface = "com.brilador.UpdatedSystemsService")
public class ITAMReceiver implements UpdatedSystemsService {

	private final Properties users = new Properties();
	private final Path record;

	@Resource
	private WebServiceContext context;

	public ITAMReceiver(Path usersFile, Path record) throws IOException {
		try (InputStream in = new FileInputStream(usersFile.toFile())) {
			users.load(in);
		}
		this.record = record;
	}

	public static Endpoint publish(String address, Path usersFile, Path record) throws IOException {
		Endpoint endpoint = Endpoint.create(new ITAMReceiver(usersFile, record));
		String namespace = UpdatedSystemsService.class.getAnnotation(WebService.class).targetNamespace();
		endpoint.setProperties(Map.of(Endpoint.WSDL_SERVICE, new QName(namespace, "UpdatedSystemsServiceService"),
				Endpoint.WSDL_PORT, new QName(namespace, "UpdatedSystemsServicePort")));
		endpoint.publish(address);
		return endpoint;
	}

	public static void main(String[] args) throws IOException {
		publish(args[0], Paths.get(args[1]), Paths.get(args[2]));
		System.out.println("ITAM receiver at " + args[0] + "?wsdl");
	}

	@Override
	public String updatedSystems(Boolean preview, List<UpdatedSystem> updatedSystem) {
		String user = authorizedUser("updatedSystems");
		write("updatedSystems user=" + user + " preview=" + preview + " systems="
				+ updatedSystem.stream().map(s -> s.getUpdatedSiteId() + ":" + s.getUpdatedSystemId()).collect(Collectors.joining(",")));
		return "Received " + updatedSystem.size() + " updated systems";
	}

	@Override
	public String updatedSoftwareDeploymentTasks(long siteId, long schedulerId, Long jobId, String status, String feedback) {
		String user = authorizedUser("updatedSoftwareDeploymentTasks");
		write("updatedSoftwareDeploymentTasks user=" + user + " siteId=" + siteId + " schedulerId=" + schedulerId + " jobId=" + jobId
				+ " status=" + status + " feedback=" + feedback);
		return "Received status " + status + " of job " + jobId;
	}

	/** The basic-auth user of the request when its password is the users file's, else a fault. */
	private String authorizedUser(String operation) {
		@SuppressWarnings("unchecked")
		Map<String, List<String>> headers = (Map<String, List<String>>) context.getMessageContext().get(MessageContext.HTTP_REQUEST_HEADERS);
		String user = null;
		String password = null;
		for (Map.Entry<String, List<String>> header : headers.entrySet()) {
			if ("Authorization".equalsIgnoreCase(header.getKey()) && header.getValue().get(0).startsWith("Basic ")) {
				String[] pair = new String(Base64.getDecoder().decode(header.getValue().get(0).substring(6)), StandardCharsets.UTF_8).split(":", 2);
				user = pair[0];
				password = pair.length > 1 ? pair[1] : "";
			}
		}
		if (user == null || !users.containsKey(user) || !users.getProperty(user).equals(password)) {
			write("refused " + operation + " user=" + user);
			throw new WebServiceException("Unauthorized: " + user);
		}
		return user;
	}

	private synchronized void write(String line) {
		try {
			Files.write(record, (line + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException ex) {
			throw new WebServiceException(ex);
		}
	}
}

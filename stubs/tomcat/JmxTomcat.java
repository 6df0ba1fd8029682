// Stand-in for a monitored Tomcat or JBoss web server: an embedded Tomcat (tomcat-embed-core from
// Maven Central) whose MBeans are read over the JVM's own JMX remote agent, as AppMon reads them.
// Args: engine name (the MBean domain: "Catalina" for Tomcat, "jboss.web" for JBoss's web
// container), HTTP port, then the context paths to deploy. Each context answers every request by
// opening an HTTP session, so its Manager MBean counts real sessions.
import java.io.IOException;
import java.nio.file.Files;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;

public class JmxTomcat {
	public static void main(String[] args) throws Exception {
		Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir(Files.createTempDirectory("jmxtomcat").toString());
		tomcat.getEngine().setName(args[0]);
		tomcat.setPort(Integer.parseInt(args[1]));
		tomcat.getConnector();
		for (int i = 2; i < args.length; i++) {
			Context context = tomcat.addContext(args[i], null);
			Tomcat.addServlet(context, "session", new HttpServlet() {
				protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
					resp.getWriter().println("session " + req.getSession(true).getId());
				}
			});
			context.addServletMappingDecoded("/*", "session");
		}
		tomcat.start();
		tomcat.getServer().await();
	}
}

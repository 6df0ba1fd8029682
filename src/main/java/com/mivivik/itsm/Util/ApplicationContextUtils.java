package com.mivivik.itsm.Util;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;

/**
 * The web UI's service desk Spring context (ServiceDeskConfig), for the screens that are no beans
 * and take their services from it. A listener of web.xml starts it with the web application and
 * closes it at the end; it stands beside the agent web service's own context.
 */
public class ApplicationContextUtils implements ServletContextListener {

	private static AnnotationConfigWebApplicationContext context;

	public static ApplicationContext getApplicationContext() {
		return context;
	}

	@Override
	public void contextInitialized(ServletContextEvent event) {
		AnnotationConfigWebApplicationContext created = new AnnotationConfigWebApplicationContext();
		created.setServletContext(event.getServletContext());
		created.register(ServiceDeskConfig.class);
		created.refresh();
		context = created;
	}

	@Override
	public void contextDestroyed(ServletContextEvent event) {
		if (context != null)
			context.close();
		context = null;
	}
}

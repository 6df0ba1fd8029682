/*
 * Registers the patch management pages' DispatcherServlet when the servlet context starts. The
 * servlet gets a new annotation context that registers this class, and its bean methods supply the
 * controller, service, helpers and JSP view resolver. The context's parent is the one
 * ApplicationContextUtils returns. The servlet is mapped to exactly the URL paths read from
 * SyroTraController's mapping annotations, so a newly mapped controller method adds its path at
 * the next start.
 */
package com.pririnia.itam.controller;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.ServletRegistration;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.view.InternalResourceViewResolver;

import com.mivivik.itsm.Util.ApplicationContextUtils;
import com.pririnia.itam.service.SyroTraService;
import com.pririnia.itam.util.SyroTraUtil;

import sapphire.reports.Sapphire;
import sapphire.reports.Sapphire1;
import sapphire.softwaremanagement.ITAMDAO;

/**
 * The patch management pages' Spring MVC: a DispatcherServlet of its own context (child of the
 * service desk's) that a web.xml listener registers at the paths SyroTraController maps, beside the
 * agent web service's /RESTAPI/*. Its views are the JSPs of /WEB-INF/syrotra/.
 */
@Configuration
@EnableWebMvc
public class SyroTraWebConfig implements ServletContextListener {

	@Override
	public void contextInitialized(ServletContextEvent event) {
		// The context is not refreshed here: the DispatcherServlet refreshes it when it
		// initialises, and load-on-startup 1 makes that happen at startup, so the beans below are
		// created then.
		AnnotationConfigWebApplicationContext context = new AnnotationConfigWebApplicationContext();
		context.register(SyroTraWebConfig.class);
		// The parent is read at this moment, so the context ApplicationContextUtils holds must
		// already be set up when this listener runs for beans here to see its beans.
		context.setParent(ApplicationContextUtils.getApplicationContext());
		ServletRegistration.Dynamic dispatcher = event.getServletContext().addServlet("syroTraDispatcher", new DispatcherServlet(context));
		dispatcher.setLoadOnStartup(1);
		dispatcher.addMapping(controllerPaths().toArray(new String[0]));
	}

	@Override
	public void contextDestroyed(ServletContextEvent event) {
	}

	/** The paths of SyroTraController's mappings. */
	static List<String> controllerPaths() {
		List<String> paths = new ArrayList<>();
		// getMethods sees public methods, inherited ones included. The annotations are tried in
		// the order GetMapping, PostMapping, RequestMapping, and only the first one present
		// counts. Each value becomes one path with a leading slash, e.g. syroTraScan gives
		// /syroTraScan.
		for (Method method : SyroTraController.class.getMethods()) {
			String[] values = method.isAnnotationPresent(GetMapping.class) ? method.getAnnotation(GetMapping.class).value()
					: method.isAnnotationPresent(PostMapping.class) ? method.getAnnotation(PostMapping.class).value()
							: method.isAnnotationPresent(RequestMapping.class) ? method.getAnnotation(RequestMapping.class).value() : new String[0];
			for (String value : values)
				paths.add("/" + value);
		}
		return paths;
	}

	@Bean
	public SyroTraController syroTraController() {
		return new SyroTraController();
	}

	@Bean
	public SyroTraService syroTraService() {
		return new SyroTraService();
	}

	@Bean
	public SyroTraUtil syroTraUtil() {
		return new SyroTraUtil();
	}

	@Bean
	public Sapphire sapphire() {
		return new Sapphire();
	}

	@Bean
	public Sapphire1 sapphire1() {
		return new Sapphire1();
	}

	@Bean
	public ITAMDAO itamDao() {
		return new ITAMDAO();
	}

	@Bean
	public InternalResourceViewResolver viewResolver() {
		// A view name such as syroTraScan resolves to /WEB-INF/syrotra/syroTraScan.jsp.
		return new InternalResourceViewResolver("/WEB-INF/syrotra/", ".jsp");
	}
}

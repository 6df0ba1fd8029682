package com.brilador.sims.rest.webservice;

import com.brilador.sims.agent.genericagenttask.GenericAgentTask;
import com.brilador.sims.agent.webserviceimpl.ProducerEngine;

import javax.servlet.ServletContext;
import javax.servlet.ServletRegistration;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.util.AntPathMatcher;
import org.springframework.util.PathMatcher;
import org.springframework.web.WebApplicationInitializer;
import org.springframework.web.context.ContextLoaderListener;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;
import org.springframework.web.servlet.config.annotation.DefaultServletHandlerConfigurer;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.PathMatchConfigurer;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurerAdapter;

@Configuration
@EnableWebMvc
@ComponentScan(basePackages={"com.brilador.sims.rest.webservice","com.pririnia.rabbit","com.brilador.sims.agent.jobprocessing"})
public class ApplicationConfig extends WebMvcConfigurerAdapter implements WebApplicationInitializer {
     @Override
     public void onStartup(ServletContext container) {
         AnnotationConfigWebApplicationContext rootContext = new AnnotationConfigWebApplicationContext();
         rootContext.register(ApplicationConfig.class);
         container.addListener(new ContextLoaderListener(rootContext));

         AnnotationConfigWebApplicationContext dispatcherContext = new AnnotationConfigWebApplicationContext();
         dispatcherContext.register(ApplicationConfig.class);

         ServletRegistration.Dynamic dispatcher = container.addServlet("dispatcher", new DispatcherServlet(dispatcherContext));
         // A positive load-on-startup value makes the container create the servlet, and with it
         // the dispatcher context, at deployment instead of on the first request.
         dispatcher.setLoadOnStartup(1);
         dispatcher.addMapping("/RESTAPI/*");         
     }
     @Override
     public void configureDefaultServletHandling(DefaultServletHandlerConfigurer configurer) {
         // Requests that no controller mapping claims are forwarded to the container's default
         // servlet.
         configurer.enable();         
     }
        
    // Declared here because ProducerEngine's package is not in the component scan, so the
    // controllers' autowiring depends on this method; GenericAgentTask below is supplied the same
    // way.
    @Bean
    public ProducerEngine getProducerEngine() {
        return new ProducerEngine();
    }
    @Bean
    public GenericAgentTask getGenericAgentTask() {
        return new GenericAgentTask();
    }
    @Bean
    public PathMatcher pathMatcher() {
        AntPathMatcher pathMatcher = new AntPathMatcher();
        // Keeps whitespace inside path segments, so a segment made of a single space reaches
        // AgentInfoesResource unchanged and can match its pick-jobs marker.
        pathMatcher.setTrimTokens(false);
        return pathMatcher;
    }
    @Override
    public void configurePathMatch(PathMatchConfigurer configurer) {
        // Calling pathMatcher() here returns the singleton bean, because Spring proxies
        // @Configuration classes.
        configurer.setPathMatcher(pathMatcher());
    }
 }

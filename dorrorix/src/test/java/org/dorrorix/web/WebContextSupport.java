/*
 * Loads the context once per JVM in the static block, so every test class shares the same beans
 * and any init parameters set on servletContext. Registering it under the root attribute is what
 * lets servlets find it through WebApplicationContextUtils, so init only works after that step has
 * run.
 */
package org.dorrorix.web;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.XmlWebApplicationContext;

/**
 * The war's Spring web context, built from src/main/webapp as ContextLoaderListener builds it.
 */
public class WebContextSupport {

	public static final MockServletContext servletContext = new MockServletContext("src/main/webapp", new FileSystemResourceLoader());
	public static final WebApplicationContext context;

	static {
		XmlWebApplicationContext ctx = new XmlWebApplicationContext();
		ctx.setServletContext(servletContext);
		ctx.setConfigLocation("/WEB-INF/applicationContext.xml");
		ctx.refresh();
		servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, ctx);
		context = ctx;
	}

	public static <T extends HttpServlet> T init(T servlet) throws ServletException {
		servlet.init(new MockServletConfig(servletContext));
		return servlet;
	}
}

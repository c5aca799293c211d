/*
 * Contract through which the static helpers in HttpServlet drive a servlet: its initialize and
 * stop hooks, its shared State, its recorded init failure, and the thread running initialize.
 */
package com.ca.sam.common;

import com.rendato.spectrum.app.web.context.ServletApplicationContext;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

/**
 *
 * Gives the HttpServlet helper access to methods
 * specific to a servlet implementation.
 *
 */
public interface HttpServletProxy extends Servlet, ServletConfig
{
   public void initialize(ServletApplicationContext context) throws ServletException;
   public void stop();

   public HttpServlet.State getState();
   public void setState(HttpServlet.State s);
   public Throwable getError();
   public void setError(Throwable e);
   public void setInitThread(Thread initThread);
}

package com.rendato.spectrum.app.client.util;

import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.util.common.Compressor;
import com.rendato.util.MutableInt;
import com.rendato.util.net.http.GetMethod;
import com.rendato.util.net.http.HttpConnection;
import com.rendato.util.net.http.HttpConnectionManager;
import com.rendato.util.net.http.HttpMethod;
import com.rendato.util.net.http.HttpRecoverableException;
import com.rendato.util.net.http.HttpStatus;
import com.rendato.util.net.http.PostMethod;
import com.rendato.util.resource.ResourceManager;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;
import com.ca.sam.common.GenericRequest;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Locale;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.omg.CORBA.StringHolder;

/**
 * utility class to perform HTTP POSTs & GETs, and messing with Objects.
 */
public class HttpUtils
{


    /**
     * @param method the HTTP method to execute, not already added to a connection.
     * @param status if non-null, will be populated with the execution status.
     * @return the deserialized object contents from the HTTP response.
     */
    public static Object getObject(String method, MutableInt status)
        throws Throwable
    {
        return getObject(method, status, (HttpConnection)null, false);
    }

    public static Object getObject(String method, MutableInt status,
                                   boolean gzip)
        throws Throwable
    {
        return getObject(method, status, (HttpConnection)null, gzip);
    }

    public static Object getObject(String method, MutableInt status,
                                   HttpConnection c)
        throws Throwable
    {
        return getObject(method, status, c, false);
    }

    public static Object getObject(String method, MutableInt status,
                                   HttpConnection c, boolean gzip)
        throws Throwable
    {
        Object rsp = null;

        // Create a connection if none was given
        boolean close = false;
        if (c == null)
        {
            close = true;
            URL url = new URL(HttpMethod.getURLBase(), method);
            c = HttpConnectionManager.getNewConnection(url);
        }

        int statusCode = 0;
        try
        {
            GetMethod getMethod = new GetMethod(method);
            statusCode = getMethod.execute(c);
            if (statusCode == 200)
                rsp = Compressor.decompress(getMethod.getResponseBodyAsStream(), gzip);
        }
        finally
        {
            if (close)
            {
                c.close();
            }
        }

        if (status != null)
        {
            status.setValue(statusCode);
        }

        return rsp;
    }


   /**
     * Fetch an HTML page and extract it as a single String.
     * @param method the HTTP method to execute, not already added to a connection.
     * @param status if non-null, will be populated with the execution status.
     * @return the text of the HTTP response.
     */
    public static String getHTML(String method, MutableInt status)
        throws Throwable
    {
        URL url = new URL(HttpMethod.getURLBase(), method);
        return getHTML(url, status);
    }


   /**
     * Fetch an HTML page and extract it as a single String.
     * @param url A full URL to an HTML page.
     * @param status if non-null, will be populated with the execution status.
     * @return the text of the HTTP response.
     */
    public static String getHTML(URL url, MutableInt status)
        throws Throwable
    {
        String rsp = null;

        HttpConnection c = HttpConnectionManager.getNewConnection(url);

        int statusCode = 0;
        try
        {
            GetMethod getMethod = new GetMethod(url);
            statusCode = getMethod.execute(c);
            if (statusCode == 200)
            {
                BufferedReader reader = new BufferedReader(new InputStreamReader(getMethod.getResponseBodyAsStream()));
                final int BUFFER_SIZE = 1024;
                char[] lineBuffer = new char[BUFFER_SIZE];
                StringBuffer textBuffer = new StringBuffer();
                for (int readCount = reader.read(lineBuffer, 0, BUFFER_SIZE);
                         readCount > -1; readCount = reader.read(lineBuffer, 0, BUFFER_SIZE))
                {
                    textBuffer.append(lineBuffer, 0, readCount);
                }
                rsp = textBuffer.toString();
           }
        }
        finally
        {
            c.close();
        }

        if (status != null)
        {
            status.setValue(statusCode);
        }

        return rsp;
    }

    /**
     * @param method the HTTP method to execute, not already added to a connection.
     * @param objSend the object that will be serialized and sent with the HTTP request.
     * @param status if non-null, will be populated with the execution status.
     * @return the deserialized object contents from the HTTP response.
     */
    public static Object getObject(String method, Object objSend,
                                   MutableInt status) throws Throwable
    {
        return getObject(method, objSend, status, null, null, false);
    }

    public static Object getObject(String method, Object objSend,
                                   MutableInt status, boolean gzip) throws Throwable
    {
        return getObject(method, objSend, status, null, null, gzip);
    }

    public static Object getObject(GenericRequest genericRequest,
                                   MutableInt status, boolean gzip) throws Throwable
    {
        return getObject(genericRequest.getUrlPath(), genericRequest, status,
            gzip);
    }

    /**
     * @param method the HTTP method to execute, not already added to a connection.
     * @param objSend the object that will be serialized and sent with the HTTP request.
     * @param statusText if non-null, will be populated with the response text from the HTTP response.
     * @return the deserialized object contents from the HTTP response.
     */
    public static Object getObject(String method, Object objSend,
                                   StringHolder statusText) throws Throwable
    {
        return getObject(method, objSend, null, statusText, null, false);
    }

    public static Object getObject(String method, Object objSend,
                                   StringHolder statusText, boolean gzip) throws Throwable
    {
        return getObject(method, objSend, null, statusText, null, gzip);
    }

    /**
     * @param method the HTTP method to execute, not already added to a connection.
     * @param objSend the object that will be serialized and sent with the HTTP request.
     * @param status if non-null, will be populated with the execution status.
     * @param c if non-null, the connection to add the method to, otherwise a connection
     *          will be opened and closed after being used for this request.
     * @return the deserialized object contents from the HTTP response.
     */
    public static Object getObject(String method, Object objSend,
                                   MutableInt status, HttpConnection c)
        throws Throwable
    {
        return getObject(method, objSend, status, null, c, false);
    }

    public static Object getObject(String method, Object objSend,
                                   MutableInt status, HttpConnection c,
                                   boolean gzip)
        throws Throwable
    {
        return getObject(method, objSend, status, null, c, gzip);
    }

    /**
     * @param method the HTTP method to execute, not already added to a connection.
     * @param objSend the object that will be serialized and sent with the HTTP request.
     * @param status if non-null, will be populated with the execution status.
     * @param statusText if non-null, will be populated with the response text from the HTTP response.
     * @param c if non-null, the connection to add the method to, otherwise a connection
     *          will be opened and closed after being used for this request.
     * @return the deserialized object contents from the HTTP response.
     */
    public static Object getObject(String method, Object objSend,
                                   MutableInt status, StringHolder statusText,
                                   HttpConnection c) throws Throwable
    {
        return getObject(method, objSend, status, statusText, c, false);
    }

    /**
     * @param url the HTTP method to execute, not already added to a connection.
     * @param objSend the object that will be serialized and sent with the HTTP request.
     * @param status if non-null, will be populated with the execution status.
     * @param gzip should the input stream be gunzipped
     * @return the deserialized object contents from the HTTP response.
     */
    public static Object getObject(URL url, Object objSend,
                                   MutableInt status, boolean gzip) 
      throws Throwable
    {
        return getObject(url, objSend,
            status, null, null, gzip);
    }

    public static Object getObject(String method, Object objSend,
                                   MutableInt status, StringHolder statusText,
                                   HttpConnection c, boolean gzip) throws Throwable
    {
        if (HttpMethod.getURLBase() == null)
        {
            throw new IllegalArgumentException("The URLBase is not set in HttpMethod.");
        }

        return getObject(new URL(HttpMethod.getURLBase(), method), objSend,
            status, statusText, c, gzip);
    }
    
    
    /**
     * @param url the HTTP method to execute, not already added to a connection.
     * @param objSend the object that will be serialized and sent with the HTTP request.
     * @param status if non-null, will be populated with the execution status.
     * @param statusText if non-null, will be populated with the response
     * text from the HTTP response.
     * @param c if non-null, the connection to add the method to, otherwise
     * a connection
     *          will be opened and closed after being used for this request.
     * @param gzip should the input stream be gunzipped
     * @return the deserialized object contents from the HTTP response.
     */
    public static Object getObject(URL url, 
                                   Object objSend,
                                   MutableInt status, 
                                   StringHolder statusText,
                                   HttpConnection c, 
                                   boolean gzip) 
      throws Throwable
    {    
      // Create a connection if none was given
      boolean close = false;
      if (c == null)
      {
        close = true;
        c = HttpConnectionManager.getNewConnection(url);
      }

      Object rsp = null;
      int statusCode = 0;
      try
      {
        PostMethod postMethod = new PostMethod(url);
        postMethod.setRequestBody(objSend);

        statusCode = postMethod.execute(c);

        if (statusText != null)           // if they care about statusText
        {
          statusText.value = URLDecoder.decode(postMethod.getStatusText(), "UTF-8");
        }

        if (statusCode == 200)
          rsp = Compressor.decompress(postMethod.getResponseBodyAsStream(), gzip);
      }
      finally
      {
        if (close)
        {
          c.close();
        }
      }

      if (status != null)
      {
        status.setValue(statusCode);
      }

      return rsp;
    }


    public static void transmitHttpRequest(URL url, MutableInt status, StringHolder statusText)
        throws Throwable
    {
        HttpConnection c = HttpConnectionManager.getNewConnection(url);

        int statusCode = 0;
        try
        {
            GetMethod getMethod = new GetMethod(url.toString());
            statusCode = getMethod.execute(c);
            if (statusText != null)
            {
                statusText.value = getMethod.getStatusText();
            }
        }
        finally
        {
            c.close();
        }

        if (status != null)
        {
            status.setValue(statusCode);
        }
    }


    /**
     * @param method the HTTP method to execute, not already added to a connection.
     * @param objSend the object that will be serialized and sent with the HTTP request.
     * @param status if non-null, will be populated with the execution status.
     * @return the error text if the request failed, otherwise null.
     */
    public static String post(String method, Object objSend,
                              MutableInt status) throws Throwable
    {
        if (HttpMethod.getURLBase() == null)
        {
            throw new IllegalArgumentException("The URLBase is not set in HttpMethod.");
        }

        return post(new URL(HttpMethod.getURLBase(), method), objSend, status);
    }

    public static String post(URL url, Object objSend, MutableInt status) throws Throwable
    {
        String retMsg = null;

        HttpConnection c = HttpConnectionManager.getNewConnection(url);

        int statusCode = 0;
        try
        {
            PostMethod postMethod = new PostMethod(url);
            
            if (objSend != null)
                postMethod.setRequestBody(objSend);

            statusCode = postMethod.execute(c);

            if (statusCode != 200)
                retMsg = getErrorText(URLDecoder.decode(postMethod.getStatusText(), "UTF-8"), statusCode);
        }
        finally
        {
            c.close();
        }

        if (status != null)
        {
            status.setValue(statusCode);
        }

        return retMsg;
    }

    // send an email in a the current thread
    private static String email(String from, String to, String cc,
                                String subject, String body)
    {
        String retMsg = null;

        try
        {
            StringBuffer buf = new StringBuffer(500);
            buf.append("common/email?to=");
            buf.append(URLEncoder.encode(to, "UTF-8"));
            if(cc != null) {
                buf.append("&cc=");
                buf.append(URLEncoder.encode(cc, "UTF-8"));
            }
            if(from != null) {
                buf.append("&from=");
                buf.append(URLEncoder.encode(from, "UTF-8"));
            }

            char[][] objs = new char[][]{ subject.toCharArray(), body.toCharArray() };
            retMsg = post(buf.toString(), objs, null);
        }

        catch(Throwable e)
        {
            retMsg = getExceptionText(e);
        }

        return retMsg;
    }

    public static String email(String to, String cc, String subject, String body, boolean async)
    {
        return email(null, to, cc, subject, body, async);
    }

    public static String email(final String from, final String to,
                               final String cc, final String subject,
                               final String body, boolean async)
    {
        String retMsg = null;
        if (!async)
        {
            retMsg = email(from, to, cc, subject, body);
        }
        else
        {
            ThreadPool.addToGlobalQueue(new ThreadTask()
            {
                public void performTask()
                {
                    String errorStr = email(from, to, cc, subject, body);
                    if (errorStr != null)
                    {
                        showEmailErrorMessage(errorStr);
                    }
                }
                public String getName()
                {
                    return "HttpUtils.email";
                }
            });
        }

        return retMsg;
    }

    public static void showEmailErrorMessage(final String error)
    {
        if (error != null)
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    WindowUtils.showMessageDialog(null,
                                ResourceManager.getString(HttpUtils.class, "ErrorDesc", null) + "\n" + error,
                                ResourceManager.getString(HttpUtils.class, "mailError", null), JOptionPane.ERROR_MESSAGE);
                }
            });
        }
    }

    public static String getExceptionText(Throwable e)
    {
        return getExceptionText(e, null, null);
    }

    public static String getExceptionText(Throwable e, String serverName, Locale locale)
    {
        if (e instanceof IOException ||
            e instanceof HttpRecoverableException)
        {
            // simple text for these exceptions
            String tag = null;
            if (serverName == null)
            {
                tag = "notAvail";
            }
            else
            {
                tag = "notAvail2";
            }

            String s = (e instanceof ConnectException) || (e instanceof EOFException) ?
                    ResourceManager.formatString(HttpUtils.class, tag, new Object[]{serverName}, locale) :
                    e.getMessage();
            return s != null ? s : e.toString();
        }
        else
        {
            // Other exception
            String tag = serverName == null ? "UnkErr" : "UnkErr2";
            return ResourceManager.formatString(HttpUtils.class, tag, new Object[] {e.toString(), serverName}, locale);
        }
    }

    public static String getErrorText(MutableInt status)
    {
        return getErrorText(null, status.intValue());
    }

    public static String getErrorText(String error, int status)
    {
        return getErrorText(error, status, null, null);
    }

    public static String getErrorText(String error, int status, String serverName, Locale locale)
    {
        if (status == 500)
        {
            String tag = null;
            if (serverName == null)
            {
                tag = "ServerErr";
            }
            else
            {
                tag = "ServerErr2";
            }
            return ResourceManager.formatString(HttpUtils.class, tag, new Object[]{serverName}, locale);
        }
        else
        {
            if (error == null)
            {
                error = HttpStatus.getStatusText(status);
            }

            String tag = null;
            if (serverName == null)
            {
                tag = "reqErr";
            }
            else
            {
                tag = "reqErr2";
            }

            return ResourceManager.formatString(HttpUtils.class, tag, new Object[] { error, serverName }, locale);
        }
    }
}

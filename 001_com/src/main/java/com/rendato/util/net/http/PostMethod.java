package com.rendato.util.net.http;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * PostMethod implements the HTTP POST method.
 *
 * <p>The POST method allows the client to send arbitrary data to the HTTP server
 * for processing. The data to send to the server can be specified as parameters
 * or as an arbitrary data stream. If the data has been specified as parameters,
 * the POST request will have content type <tt>application/x-www-form-urlencoded</tt>.
 *
 */
public class PostMethod extends GetMethod {

  /**
   * Sentinel meaning the length is found by buffering the whole body. Any positive length caps the
   * bytes written.
   */
  public static final int CONTENT_LENGTH_AUTO = -2;
  /**
   * Sentinel for chunked transfer, accepted only for HTTP/1.1.
   */
  public static final int CONTENT_LENGTH_CHUNKED = -1;

  public static final Header CONTENT_TYPE = 
      new Header("Content-Type", "application/x-www-form-urlencoded");

  /** Stream to send as request entity. */
  private InputStream requestBody = null;
  
  /** Collection that stores parameters to send in the request. */
  private ArrayList parameters = new ArrayList();
  
  /** The method content length */
  private int requestContentLength = CONTENT_LENGTH_AUTO;

  /** Buffers the request body so it can be replayed. */
  private ByteArrayOutputStream buffer = null;
  
  /** Number of times this method has been repeated. */
  private int repeatCount = 0;

  public PostMethod (String path) {
    super (path);
    // POST starts with redirects off.
    setFollowRedirects(false);
  }
  
  public PostMethod (URL url) {
    super (url);
    setFollowRedirects(false);
  }
  
  public String getName() { return "POST"; }

  public boolean getFollowRedirects() {
    // Once the body is buffered, redirects are never followed, whatever the setting.
    return super.getFollowRedirects() && (buffer == null);
  }

  public void recycle() {
    super.recycle();
    requestBody = null;
    requestContentLength = CONTENT_LENGTH_AUTO;
    buffer = null;
    repeatCount = 0;
    parameters.clear();
  }

  public void setParameter(String parameterName, String parameterValue) {
    // After a body exists, parameters are frozen. Body and parameters exclude each other, since
    // setRequestBody rejects existing parameters.
    if (requestBody != null) {
      throw new IllegalStateException("Request body already generated.");
    }
    // Only an exact name and value pair is replaced. With a=1 present, setParameter("a","2")
    // leaves a=1 and adds a=2.
    removeParameter(parameterName, parameterValue);
    addParameter(parameterName, parameterValue);
  }

  public void setRequestContentLength(int length) {
    if (length == CONTENT_LENGTH_CHUNKED && !isHttp11())
      throw new RuntimeException("Chunked transfer encoding not allowed for HTTP/1.0");

    requestContentLength = length;
  }
  
  public void addParameter(String paramName, String paramValue) {
    if (requestBody != null) {
      throw new IllegalStateException("Request body already generated.");
    }
    if ((paramName != null && paramValue != null)) {
      parameters.add(new NameValuePair(paramName, paramValue));
    } else {
      throw new IllegalArgumentException(
          "Arguments to addParameter(String, String) cannot be null");
    }
  }

  public void addParameter(NameValuePair param) {
    if (requestBody != null) {
      throw new IllegalStateException("Request body already generated.");
    }
    if (param != null) {
      addParameter(param.getName(), param.getValue());
    } else {
      throw new IllegalArgumentException(
          "Argument to addParameter(NameValuePair) cannot be null");
    }  
  }

  public void addParameters(NameValuePair[] parameters) {
      if (requestBody != null) {
          throw new IllegalStateException("Request body already generated.");
      }
      // A null array is a no-op. A null element throws after the earlier elements were added.
      if (parameters == null) {
          return;
      }
      for (int i = 0; i < parameters.length; i++) {
          addParameter(parameters[i]);
      }
  }
  
  public NameValuePair getParameter(String paramName) {
    if (paramName == null) {
      return null;
    }
    Iterator iter = parameters.iterator();
    while (iter.hasNext()) {
      NameValuePair parameter = (NameValuePair) iter.next();
      // The first pair whose name matches exactly, case-sensitively, is returned.
      if (paramName.equals(parameter.getName())) {
          return parameter;
      }
    }
    return null;
  }

  public NameValuePair[] getParameters() {
    return
        (NameValuePair[]) parameters.toArray(new NameValuePair[parameters.size()]);
  }

  public boolean removeParameter(String paramName) {
    if (requestBody != null) {
      throw new IllegalStateException("Request body already generated.");
    }
    if (paramName != null) {
      // Removes every pair with this name. The two-argument form removes only the first exact
      // match.
      boolean removed = false;
      Iterator iter = parameters.iterator();
      while (iter.hasNext()) {
        NameValuePair pair = (NameValuePair) iter.next();
        if (paramName.equals(pair.getName())) {
          iter.remove();
          removed = true;
        }
      }
      return removed;
    } else {
      throw new IllegalArgumentException(
          "Argument passed to removeParameter(String)"
          + " cannot be null");
    }
  }
  
  public boolean removeParameter(String paramName, String paramValue) {
    if (requestBody != null) {
      throw new IllegalStateException("Request body already generated.");
    }
    if ((paramName != null && paramValue != null)) {
      Iterator iter = parameters.iterator();
      while (iter.hasNext()) {
        NameValuePair pair = (NameValuePair) iter.next();
        if (paramName.equals(pair.getName()) && paramValue.equals(pair.getValue())) {
          iter.remove();
          return true;
        }
      }
      return false;
    } else {
      throw new IllegalArgumentException(
          "Argument passed to removeParameter(String,String)"
          + " cannot be null");
    }
  }

  public void setRequestBody(String body) {
    if (!parameters.isEmpty()) {
      throw new IllegalStateException("Request parameters have already been added.");
    }
    // Encoded with the platform default charset.
    requestBody = new ByteArrayInputStream(body.getBytes());
  }

  public void setRequestBody(InputStream body) {
    if (!parameters.isEmpty()) {
      throw new IllegalStateException("Request parameters have already been added.");
    }
    requestBody = body;
  }
  
  public void setRequestBody(Object obj) throws IOException {
    if (!parameters.isEmpty()) {
      throw new IllegalStateException("Request parameters have already been added.");
    }
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    ObjectOutputStream os = new ObjectOutputStream(bos);
    os.writeObject(obj);
    os.close();
    // The body is the object's Java serialized form.
    this.requestBody = new ByteArrayInputStream(bos.toByteArray());
  }
  
  public InputStream getRequestBody() {
    if (requestBody != null) {
      return requestBody;
    } else if (!parameters.isEmpty()) {
      // A new stream is generated on each call and not stored.
      return generateRequestBody(parameters);
    } else {
      return null;
    }
  }

  public String getRequestBodyAsString() throws IOException{
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    InputStream requestBody = getRequestBody();
    
    // Reads the stream and keeps a stored body readable; each byte becomes one char (ISO-8859-1).
    // Needs a body or parameters, since a null stream cannot be read.
    for (int data = requestBody.read(); data != -1; data = requestBody.read()) {
      bytes.write(data);
    }
    if (this.requestBody != null) {
      this.requestBody = new ByteArrayInputStream(bytes.toByteArray());
    }

    return bytes.toString("ISO-8859-1");
  }

  protected void addRequestHeaders(HttpConnection conn) throws IOException, HttpException {
    super.addRequestHeaders(conn);
    // Content-Type is set only for a body built from parameters.
    if (!parameters.isEmpty()) {
      setRequestHeader(CONTENT_TYPE);
    }
  }
  
  /**
   * Writes the request body to the given {@link HttpConnection}, generating it
   * from the parameters if no body has been set. If a content length has been
   * set, at most that many bytes are written. A buffered body is reset afterwards
   * so the request can be repeated.
   *
   * @param conn the {@link HttpConnection connection} used to write the request
   * @return  <code>true</code> if the request body was successfully written out.
   */
  protected boolean writeRequestBody(HttpConnection conn) throws IOException, HttpException {
    if (requestBody == null) {
      requestBody = generateRequestBody(parameters);
    }
    // A repeat is allowed only once the body has been buffered.
    if (repeatCount > 0 && buffer == null) {
      throw new HttpException("Sorry, unbuffered POST request can not be repeated.");
    }
    ++repeatCount;
    byte[] data = new byte[10 * 1000];
    int l = requestBody.read(data);
    int total = 0;
    while (l > 0) {
      // With a limit of 25000 and 10000-byte reads, 10000, 10000, then 5000 bytes are written and
      // writing stops. Sentinel values never cap.
      if (requestContentLength > 0 && total + l > requestContentLength) {
        l = requestContentLength - total;
        conn.write(data, 0, l);
        total += l;
        break;
      } else {
        conn.write(data, 0, l);
        total += l;
      }
      l = requestBody.read(data);
    }
    // A body shorter than the declared length fails.
    if (requestContentLength > 0 && total < requestContentLength) {
      throw new IOException("unexpected end of input stream");
    }
    if (buffer != null) {
      // Rewind the buffered bytes so a repeat sends the same body.
      requestBody = new ByteArrayInputStream(buffer.toByteArray());
    }
    return true;
  }

  protected int getRequestContentLength() {
      // if request body is not generated, generate it first
      if (requestBody == null) {
        // Buffering sets requestContentLength to the actual size, replacing any explicit length.
        requestBody = generateRequestBody(parameters);
        bufferContent();
      }

      // An explicit length for a preset body is returned without buffering, so that request cannot
      // be repeated.
      if (requestContentLength != CONTENT_LENGTH_AUTO)
          return requestContentLength;

      // we need to obtain the request body and calculate content length
      bufferContent();
      return requestContentLength;
  }

  private void bufferContent() {
    // Buffer only once; the counted length stays valid.
    if (buffer != null)
      return;
    
    // buffer all of the body in order to calculate the content length.
    try {
      buffer = new ByteArrayOutputStream();
      byte[] data = new byte[10 * 1000];
      int l = requestBody.read(data);
      int total = 0;
      while (l > 0) {
        buffer.write(data, 0, l);
        total += l;
        l = requestBody.read(data);
      }
      requestBody = new ByteArrayInputStream(buffer.toByteArray());
      requestContentLength = total;
    } catch (IOException e) {
      // A read failure is reported to the caller.
      throw new RuntimeException("Unable to read request body: " + e.getMessage(), e);
    }
  }

  /**
   * Generates the request body from the array of parameters.
   *
   * @param params array of parameters.
   * @return request body as a stream.
   */
  static InputStream generateRequestBody(List params) {
    Iterator it = params.iterator();
    StringBuffer sb = new StringBuffer(100);
    // Pairs a=1 and b=2 give "a=1&b=2". An empty list gives an empty body of length 0.
    while (it.hasNext()) {
      NameValuePair parameter = (NameValuePair) it.next();
      URIUtil.encode(parameter.getName(), URIUtil.queryStringValueSafe(), false, sb);
      sb.append("=");
      URIUtil.encode(parameter.getValue(), URIUtil.queryStringValueSafe(), true, sb);
      if (it.hasNext()) {
        sb.append("&");
      }
    }
    return new ByteArrayInputStream(sb.toString().getBytes());
  }

}

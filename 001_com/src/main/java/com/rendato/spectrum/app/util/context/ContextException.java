/*
 * Checked exception that carries a message tag, the object id, its scope, and optionally a class
 * name and a nested cause. toString looks up the tag in ResourceManager and then adds the id, the
 * scope, the class name if present, and the cause's stack trace. Fields that a shorter constructor
 * does not take stay null.
 */
package com.rendato.spectrum.app.util.context;

import com.rendato.util.resource.ResourceManager;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Used to signal exceptions thrown by the context factory or lower level context operations
 * 
 */
public class ContextException extends Exception {

  private static final long serialVersionUID = 1L;

  private String tag = null;
  private String id = null;
  private String scope = null;
  private String className = null;
  /**
   * Stored only here, not passed to Exception as a cause, so the inherited getCause returns null.
   */
  private Throwable nestedException = null;

  public ContextException(String tag, String id, String scope) {
    this.tag = tag;
    this.id = id;
    this.scope = scope;
  }

  public ContextException(String tag, String id, String scope, String className) {
    this.tag = tag;
    this.id = id;
    this.scope = scope;
    this.className = className;
  }

  public ContextException(String tag, String id, String scope, String className, Throwable nestedException) {
    this.tag = tag;
    this.id = id;
    this.scope = scope;
    this.className = className;
    this.nestedException = nestedException;
  }

  public String getTag() {
    return tag;
  }

  public String getId() {
    return id;
  }

  public String getScope() {
    return scope;
  }

  public String getClassName() {
    return className;
  }

  public Throwable getNestedException() {
    return nestedException;
  }

  public String toString() {
    StringWriter sw = new StringWriter();
    PrintWriter writer = new PrintWriter(sw);

    // The tag is used as a resource key with a null second argument; id and scope are printed as
    // "null" when absent.
    writer.print("ContextException: " + ResourceManager.getString(tag, null) + " id \"" + id + "\" at scope \"" + scope + "\"");

    if(className != null) {
      writer.print(", class \"" + className + "\"");
    }

    writer.println();

    if(nestedException != null) {
      nestedException.printStackTrace(writer);
    }

    // Closing flushes the PrintWriter into the StringWriter before its text is read.
    writer.close();

    return sw.toString();
  }
}

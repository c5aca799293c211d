package com.rendato.spectrum.app.util.context;

/**
 * Interface to be implemented by all contextObjects.  All ContextObjects must have a constructor that takes an
 * ApplicationContext and object ID as arguments.  The constructor should throw no checked exceptions;  errors should
 * be signaled in the start() method.
 */
public interface ContextObject
    extends Registerable {

  /**
   * Perform any subclass specific initialization.  This method is also responsible for managing the objects
   * lifecycles and setting up any context object notifications.
   */
  public void start(ApplicationContext context) throws ContextException;

  /**
   * Returns true if the object has already been started (returns false if created, but not yet started).
   */
  public boolean isStarted();

  /**
   * Stop this context object.
   */
  public void stop();

}

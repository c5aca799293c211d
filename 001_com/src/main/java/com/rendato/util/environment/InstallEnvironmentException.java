package com.rendato.util.environment;

/** An <code>InstallEnvironmentException</code> object signals OneClick install environment problems.
 *  
 * @see InstallEnvironment
 * @see DefaultInstallEnvironment
 */

public class InstallEnvironmentException extends Exception
{
  /**
   * Changing this makes previously serialized instances fail to deserialize.
   */
  private static final long serialVersionUID = 1L;
  
  /**
   * Constructs an <code>InstallEnvironmentException</code> object with a given
   * error message string.
   *
   * @param errorMessage - The detail error message string. This value cannot
   * be <code>null</code>.
   */
  public InstallEnvironmentException(String errorMessage)
  {
    // getCause returns null for exceptions built this way.
    super(errorMessage);
  }

  /**
   * Constructs an <code>InstallEnvironmentException</code> object with a given
   * error message string and nested exception.
   *
   * @param errorMessage - The detail error message string. This value cannot
   * be <code>null</code>.
   * @param cause - The nested exception.
   */
  public InstallEnvironmentException(String errorMessage, Throwable cause)
  {
    // The cause is kept by Exception, so getCause returns it and stack traces show it.
    super(errorMessage, cause);
  }
}

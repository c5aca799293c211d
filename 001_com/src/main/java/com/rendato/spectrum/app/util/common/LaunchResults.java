/*
 * Carries a launch outcome as public serializable fields: a return code, error text, stdout and
 * stderr text, a completion flag and a process object.
 */
package com.rendato.spectrum.app.util.common;

import java.io.Serializable;

public class LaunchResults implements Serializable
{

    private static final long serialVersionUID = 1L;
    public int returnCode;
    public String error;
    public String stdout;
    public String stderr;
    public boolean processComplete;
    public Object processObj;
    
    public LaunchResults()
    {
    }
    /**
     * Leaves processComplete false and processObj null, their field defaults.
     */
    public LaunchResults(int returnCode, String error, String stdout, String stderr)
    {
        this.returnCode = returnCode;
        this.error      = error;
        this.stdout     = stdout;
        this.stderr     = stderr;
    }
}

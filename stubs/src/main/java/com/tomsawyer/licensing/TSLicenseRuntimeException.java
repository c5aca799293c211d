// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.licensing;

public class TSLicenseRuntimeException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    public TSLicenseRuntimeException(String message) { super(message); }
}

// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.service.client;

/** Runs layout services; here they run in-process in the layout commands. */
public class TSServiceProxy implements java.io.Serializable {
}

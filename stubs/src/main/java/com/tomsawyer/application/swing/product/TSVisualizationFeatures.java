// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.application.swing.product;

/** Licensed feature names. */
public class TSVisualizationFeatures {
    public static final String VISUALIZATION_BASE = "VISUALIZATION_BASE";
}

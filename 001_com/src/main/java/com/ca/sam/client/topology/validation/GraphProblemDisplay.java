/*
 * Receives a test result to show, with a flag for sample-only display.
 */
package com.ca.sam.client.topology.validation;

public interface GraphProblemDisplay {
    void displayResult(TestResult testResult, boolean sampleOnly);
}

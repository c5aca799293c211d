package com.ca.sam.client.topology.validation;

import java.util.List;

/**
 * ValidationInspector keeps only the results that carry an error or have an outcome other than
 * PASS.
 */
public interface TestRunner {

    /**
     * Describes actual tests ran by this implementation. Doesn't have to be static list. Pay attention to
     * TestDescriptor flags, they indicate the details of test implementation.
     * 
     * Sorting is up to the implementation.
     * 
     * @return list of test implementations I know about.
     */
    public List<TestDescriptor> getAvailableTests();

    /**
     * Top-level test invocation.
     * 
     * @param testIDs
     *            IDs of the tests to run.
     * @param lTimeout
     *            timeout for the run.
     * 
     * @return
     */
    public List<TestResult> performTests(List<Object> testIDs, long lTimeout);

} // interface TestRunner

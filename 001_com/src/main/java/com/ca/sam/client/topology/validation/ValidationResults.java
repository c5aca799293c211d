/*
 * Holds one validation run's problem list, with an error text and a completion flag set by the
 * caller.
 */
package com.ca.sam.client.topology.validation;

import java.util.ArrayList;
import java.util.List;

public class ValidationResults {

    /** run error. */
    String strError;

    /** whether the run completed. */
    boolean bCompleted = true;

    /** list with problems. */
    List<TestResult> problems = new ArrayList<TestResult>();

    public void dispose() {
        clear();
    }

    public void clear() {
        strError = null;
        problems.clear();
    }

    /**
     * With badOnly, a result is dropped only when it has no error and its outcome is PASS;
     * UNKNOWN, FAIL and CRASH outcomes, and any result with error text, are kept. Without badOnly,
     * every result is added.
     */
    public void addToRes(List<TestResult> results, boolean badOnly) {
        if (badOnly) {
            for (TestResult result : results) {
                if (null == result.getError() && TestResult.Outcome.PASS == result.getOutcome()) {
                    continue;
                } else {
                    problems.add(result);
                }
            } 
        } else {
            problems.addAll(results);
        }       
    }

    public List<TestResult> getResList() {
        return problems;
    }

    public String getError() {
        return strError;
    }

    public void setError(String strError) {
        this.strError = strError;
    }
} // class ValidationResults

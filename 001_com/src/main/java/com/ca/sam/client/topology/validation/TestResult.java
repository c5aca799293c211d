package com.ca.sam.client.topology.validation;

import com.ca.sam.client.topology.util.TopoResources;
import com.tomsawyer.graph.TSGraphMember;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * This is a data structure where information about a single detected problem is collected. This structure combines
 * static test attributes (including textual descriptions) and test instance data (including the location of a problem
 * as an array of graph elements).
 */
public class TestResult implements ResultBucket {

    /**
     * Shared by every instance and bumped in init(), so IDs start at 1 and grow by one per created
     * result, copies included.
     */
    static int s_idCount = 0;

    /**
     * Test outcome or test status indicates the general nature of what happened during the test.
     */
    public enum Outcome {
        PASS, FAIL, UNKNOWN, CRASH
    }

    /**
     * Type of evidence returned.
     */
    public enum Type {
        NODE, PATH, RACE, EDGE
    }

    /**
     * Test rank an arbitrary level of important attributed to the test by its implementation.
     */
    public enum Rank {
        UNKNOWN, LOW, MEDIUM, HIGH, CRITICAL
    };

    /* Instance Data */

    /** unique ID for this result object. */
    private Integer id;

    /** Test outcome. Whether tests should return PASS or fail is implemented by the test. */
    private Outcome outcome;

    /** Error text returned as test result. */
    private String error;

    /** rank from test descriptor */
    private Rank rank;

    /** Type of evidence indicates what to look for when deciding how to visualize test results */
    private Type type;

    /** primary flag from descriptor */
    private boolean prim;

    /** Comment field. */
    private String comm;

    /** Root element of the constructs tested */
    private TSGraphMember root;

    /**
     * Path is the primary way for a test implementation to communicate its findings to the various Validation software
     * parts. A path may consist of one or more elements that may be non-contiguous or contiguous.
     */
    private List<TSGraphMember> path;

    /**
     * Create an empty result; the outcome and error arguments are currently not applied.
     * 
     * @param outcome
     * @param error
     */
    public TestResult(Outcome outcome, String error) {
        // Rank and type stay null here, so getTypeDescription(), getRankDescr() and getComment()
        // need setType() and setRank() first.
        init();
    } // cTor

    /**
     * Create TestResult from TestDescriptor
     * 
     * @param td
     */
    public TestResult(TestDescriptor td, TSGraphMember root) {
        // td must be non-null. The comment is resolved to text now and stored.
        init();
        rank = td.getRank();
        type = td.getType();
        prim = td.isPrimary();
        comm = td.getComment();
        this.root = root;
    }

    /**
     * Create TestResult empty
     */
    private TestResult() {
        init();
    }

    private void init() {
        // Every constructor goes through here, so each result gets a fresh ID, an UNKNOWN outcome,
        // no error and its own empty path.
        id = new Integer(++s_idCount);
        outcome = Outcome.UNKNOWN;
        error = null;
        path = new ArrayList<TSGraphMember>();
    }

    /**
     * Returns copy of this test result with rank, type, primary flag, comment and root; it gets a new id and an
     * empty path.
     * 
     * @return copy of this instance.
     */
    public TestResult createCopy() {
        // Outcome, error and path are not carried over. The root is shared by reference.
        TestResult copy = new TestResult();
        copy.setRank(this.getRank());
        copy.setType(this.getType());
        copy.setPrimary(this.isPrimary());
        copy.setComment(this.getComment());
        copy.root = root;
        return copy;
    }

    /**
     * Check this TestResult against another one for duplicate condition: same root, same type and the same path
     * elements, in any order.
     * 
     * @return TRUE if the specified TestResult is a duplicate of this instance.
     */
    public boolean isDuplicate(TestResult otherRes) {
        // The cheap size, root and type checks run before any set is built. Roots are compared by
        // identity.
        if (this.path.size() != otherRes.getPath().size())
            return false;
        if (root != otherRes.getRoot())
            return false;
        if (type != otherRes.getType())
            return false;

        // Set membership ignores order and multiplicity. Paths [a, a, b] and [a, b, b] have equal
        // size and count as duplicates.
        HashSet<TSGraphMember> otherSet = new HashSet<TSGraphMember>();
        otherSet.addAll(otherRes.getPath());
        boolean bSame = true;

        for (TSGraphMember tsgm : getPath()) {
            if (false == otherSet.contains(tsgm)) {
                bSame = false;
                break;
            }
        }
        otherSet.clear();
        return bSame;
    }

    /**
     * Sets the outcome to PASS or FAIL.
     * 
     * @param bPassed
     *            TRUE for passed.
     */
    public void setPassed(boolean bPassed) {
        // Overwrites any earlier outcome, including CRASH.
        outcome = bPassed ? Outcome.PASS : Outcome.FAIL;
    } // setPassed()

    /**
     * Key method to implement ResultBucket interface by adding one item.
     * 
     * @param object
     *            TSGraphMember to add as result.
     */
    @Override
    public void addResultElement(TSGraphMember object) {
        path.add(object);
    } // addResultElement()

    /**
     * Add all objects to the result.
     * 
     * @param objects
     *            All elements to put in result list.
     */
    @Override
    public void addResultElements(HashSet<TSGraphMember> objects) {
        // Elements are appended in the set's iteration order, so the path order from this call is
        // not defined.
        path.addAll(objects);
    } // addResultElements()

    public void addPathElement(TSGraphMember object) {
        path.add(object);
    }

    public Integer getID() {
        return id;
    }

    /**
     * Returns Type of structure being tested. Instances of this enum translate to their description strings via .res
     * *mapping
     * 
     * @return type of structure
     */
    public Type getType() {
        return type;
    }

    protected void setType(Type type) {
        this.type = type;
    }

    /**
     * Get pretty, natural-language description of the type return from instance's getType().
     * 
     * @return type description
     */
    public String getTypeDescription() {
        return TopoResources.getStr("valid.type." + type.toString());
    }

    /**
     * Returns the live list, so changes made by callers alter this result.
     */
    public List<TSGraphMember> getPath() {
        return path;
    }

    /**
     * Returns misc comment string for a specific test. If none is provided, returns the stock comment for the
     * result type.
     * 
     * @return
     */
    public String getComment() {
        // An empty comment counts as missing. For type NODE, "" falls back to the resource
        // "valid.comm.NODE".
        if (null != comm && comm.length() >= 1)
            return comm;

        return TopoResources.getStr("valid.comm." + type.toString());
    }

    protected void setComment(String comment) {
        this.comm = comment;
    }

    protected void setPrimary(boolean primary) {
        this.prim = primary;
    }

    /**
     * Primary attribute of a test may be used to quickly characterize those findings which are more meaningful to users
     * than others.
     * 
     * @return
     */
    public boolean isPrimary() {
        return prim;
    }

    /**
     * Get Element which is considered a root of this test's elements.
     * 
     * @return Root element for this result. May be NULL.
     */
    public TSGraphMember getRoot() {
        return root;
    }

    /**
     * Get an estimate of a test rank. Lowest value means "unknown rank".
     * 
     * @return
     */
    public Rank getRank() {
        // Ordinals follow declaration order, from UNKNOWN 0 to CRITICAL 4. ValidationInspector
        // compares and displays ranks by ordinal.
        return rank;
    }

    /**
     * Get pretty, natural-language description of the rank return from instance's getRank().
     * 
     * @return rank description
     */
    public String getRankDescr() {
        return TopoResources.getStr("valid.rank." + rank.toString());
    }

    protected void setRank(Rank rank) {
        this.rank = rank;
    }

    public Outcome getOutcome() {
        return outcome;
    }

    protected void setOutcome(Outcome outcome) {
        this.outcome = outcome;
    }

    /**
     * If error is not null, then all other outcome flavors are probably not useful or even correct.
     * 
     * @return test error text or null if a test was successful.
     */
    public String getError() {
        return error;
    }

    protected void setError(String error) {
        this.error = error;
    }

} // class TestResult

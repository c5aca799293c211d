package com.ca.sam.client.topology.validation;

import com.ca.sam.client.topology.util.TopoResources;

public class TestDescriptor {
    
    /**
     * testID must be non-null. Its toString() forms the three resource keys, so ID "loop" gives
     * "test_loop_name", "test_loop_desc" and "test_loop_comm".
     */
    public TestDescriptor(Object testID, boolean bUsesSubGraph, TestResult.Type type, TestResult.Rank rank, boolean bPrimary) {
        this.testID = testID;
        this.bUsesSubGraph = bUsesSubGraph;
        this.type = type;
        this.rank = rank;
        this.bPrimary = bPrimary;
        nameTag = "test_" + testID.toString() + "_name";
        descTag = "test_" + testID.toString() + "_desc";
        commTag = "test_" + testID.toString() + "_comm";
    } // ctor

    /**
     * Get unique ID for this test.
     * 
     * @return
     */
    public Object getID() {
        return testID;
    } // getID()

    /**
     * Get Pretty name for this test.
     * 
     * @return
     */
    public String getName() {
        // The key is fixed at construction, but the text is looked up on each call rather than
        // cached here.
        return TopoResources.getStr(nameTag);
    } // getName()

    /**
     * Get verbose description for this test.
     * 
     * @return
     */
    public String getDescrption() {
        return TopoResources.getStr(descTag);
    } // getDescription()

    /**
     * Get Short note about this test.
     * 
     * @return
     */
    public String getComment() {
        return TopoResources.getStr(commTag);
    } // getComment()

    /**
     * Returns test type as determined class enum
     * 
     * @return test type
     */
    public TestResult.Type getType() {
        return type;
    }

    /**
     * Get test rank.
     * 
     * @return rank
     */
    public TestResult.Rank getRank() {
        return rank;
    } // getRank()

    /**
     * Tests requiring sub graph may need special support from the tester.
     * 
     * @return true is this test wants a sub-graph.
     */
    protected boolean isUsesSubGraph() {
        // Protected, so only this package and subclasses read the flag.
        return bUsesSubGraph;
    } // isUsesSubGraph()

    /**
     * Primary tests are the important ones.
     * 
     * @return true if this validation is a primary validation test
     */
    protected boolean isPrimary() {
        return bPrimary;
    } // isPrimary()

    /////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //  Data.
    //
    /////////////////////////////////////////////////////////////////////////////////////////////////////

    /** unique test identifier. The actual Object is test implementation dependent. */
    Object testID;

    /**
     * Tests requiring sub graph may need special support from the tester.
     */
    boolean bUsesSubGraph;

    /** test type */
    TestResult.Type type;

    /** test rank */
    TestResult.Rank rank;

    /**
     * The TestResult descriptor constructor copies this flag, and it becomes that result's
     * isPrimary().
     */
    boolean bPrimary;

    String nameTag;

    String descTag;

    String commTag;

} // class TestDescriptor

/*
 * Runs topology validation tests through a TestRunner and shows the problems found as rows of an
 * attribute table model. runValidation clears the old rows and cached results, calls the tester
 * with the stored timeout, and keeps only failed or errored results in a ValidationResults cache.
 * It then rebuilds the rows on the Swing event thread. The problem queries and getTestResultByID
 * all read that same cache, so they reflect the most recent run; before the first run the cache is
 * null.
 */
package com.ca.sam.client.topology.validation;

import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.table.DefaultAttributeTableModel;
import com.rendato.util.ObjectRowList;
import com.rendato.util.log.ErrorLog;
import com.ca.sam.client.topology.util.TopoResources;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

public class ValidationInspector extends DefaultAttributeTableModel {
    private static final long serialVersionUID = 1L;

    /**
     * Columns come from s_attrList and the table starts with no rows; results appear only after
     * runValidation.
     */
    public ValidationInspector(TestRunner tester, GraphProblemDisplay display, long lTimeout) {

        super(s_attrList, new ArrayList<ObjectRowList>());

        m_tester = tester;
        m_lTimeout = lTimeout;
    } // cTor

    /**
     * Clears the cached results through dispose, then drops the tester, so this instance can no
     * longer run tests.
     */
    public void discard() {
        dispose();
        m_tester = null;

    } // discard()

    @Override
    public void dispose() {
        // The cache is null until the first runValidation call, so the check is needed for a
        // dispose before any run.
        if (null != m_gvRes)
            m_gvRes.dispose();
    } // dispose()

    public String getError() {
        return m_strError;
    }

    public boolean isFoundProblems() {
        // With no run yet there is no cache, which counts as no problems; a run whose tests all
        // passed leaves an empty list and also gives false.
        if (null == m_gvRes) {
            return false;
        } else {
            return m_gvRes.getResList().size() > 0;
        }
    } // isFoundProblems()

    /**
     * Only HIGH counts here: a result ranked CRITICAL alone does not make this true, since
     * isFoundCriticalProblems covers that rank.
     */
    public boolean isFoundSeriousProblems() {
        boolean bSerious = false;

        if (isFoundProblems()) {
            for (TestResult vpi : m_gvRes.getResList()) {
                if (TestResult.Rank.HIGH == vpi.getRank()) {
                    bSerious = true;
                }
            }
        } // has problems.

        return bSerious;
    } // isFoundSeriousProblems()

    public boolean isFoundCriticalProblems() {
        boolean bCritical = false;

        if (isFoundProblems()) {
            for (TestResult vpi : m_gvRes.getResList()) {
                if (TestResult.Rank.CRITICAL == vpi.getRank()) {
                    bCritical = true;
                }
            }
        } // has problems.

        return bCritical;
    } // isFoundCriticalProblems()

    /**
     * Compares enum ordinals, so the order UNKNOWN, LOW, MEDIUM, HIGH, CRITICAL decides; for ranks
     * LOW and HIGH the result is HIGH, and an empty list gives UNKNOWN. The cache is read without
     * a null check, so runValidation must have run first.
     */
    public TestResult.Rank getWorstRank() {
        TestResult.Rank worstRank = TestResult.Rank.UNKNOWN;

        for (TestResult vpi : m_gvRes.getResList()) {
            if (vpi.getRank().ordinal() > worstRank.ordinal())
                worstRank = vpi.getRank();
        }

        return worstRank;
    } // getWorstRank() 

    /**
     * Only an Integer id is matched against the cached result ids; any other type is logged and
     * gives null, as does an id that matches no result.
     */
    public TestResult getTestResultByID(Object problemID) {
        TestResult vpiResult = null;

        if (false != problemID instanceof Integer) {
            int iID = (Integer) problemID;

            for (TestResult tr : m_gvRes.getResList()) {
                if (iID == tr.getID().intValue()) {
                    vpiResult = tr;
                    break;
                }
            }
        } else {
            ErrorLog.log("diagnoseProblem(). Incorrect problem ID type = " + problemID);
        }

        return vpiResult;
    } // getTestResultByID()

    // Runs the tests and schedules the table update on the event thread.
    public void runValidation(final List<Object> testIDs) {

        // Each run starts with no error, so a failure from an earlier run does not linger.
        m_strError = null;

        try {
            if (getRowCount() > 0) {
                removeAllRows();
            }
            //
            //  Remove old results. 
            //
            if (null != m_gvRes) {
                m_gvRes.dispose();
            }
            // A fresh cache for every run, so results from different runs never mix.
            m_gvRes = new ValidationResults();

            //
            //  Run tests. This may take a while.
            //
            List<TestResult> results = m_tester.performTests(testIDs, m_lTimeout);


            //
            //  Store results.
            //
            m_gvRes.addToRes(results, true);
            m_gvRes.setError(null);
            // The flag is set only after the results are stored, since any exception above skips
            // straight to the catch block.
            m_gvRes.bCompleted = true;

            // Rows are rebuilt later on the event thread; they are cleared again there because
            // more rows may have been added between the earlier clear and this update.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    if (getRowCount() > 0) {
                        removeAllRows();
                    }
                    updateModelData();
                }
            }); // late update.
        } catch (Exception ex) {
            // Any exception during the run is kept as text for getError and logged; the cache then
            // holds whatever was stored before the failure.
            m_strError = ex.toString();
            ErrorLog.log("runValidation() failed.  Message: " + m_strError);
        }
    } // runValidation()

    /**
     * Builds table rows from the cached validation results.
     * 
     */
    private void updateModelData() {
        List<ObjectRowList> newRows = new ArrayList<ObjectRowList>();

        for (TestResult testResult : m_gvRes.getResList()) {
            ObjectRowList row = new ObjectRowList<Integer>(testResult.getID());
            // A result with error text counts as a test that failed to run, and its row shows the
            // comment and error instead of rank, type and root.
            boolean bRuntimeOK = null == testResult.getError();

            int[] attrIDs = attrColumnMap.getAttrIDs();
            for (int iAttr = 0; iAttr < attrIDs.length; iAttr++) {
                Object val = "";

                switch (attrIDs[iAttr]) {
                    case AttributeID.TOPO_VAL_RANK:
                        // The rank is shown as its ordinal number, for example HIGH as 3 and
                        // CRITICAL as 4.
                        val = bRuntimeOK ? testResult.getRank().ordinal() : "";
                        break;
                    case AttributeID.TOPO_VAL_ROOT:
                        // This column shows the primary flag as the localized yes text, or blank
                        // for results that are not primary.
                        val = bRuntimeOK ? (testResult.isPrimary() ? s_primary_yes : "") : "";
                        break;
                    case AttributeID.TOPO_VAL_TYPE:
                        val = bRuntimeOK ? testResult.getTypeDescription() : "";
                        break;
                    case AttributeID.TOPO_VAL_ANCHOR:
                        // For results that ran, the root element's tag string is shown, so these
                        // results need a non-null root.
                        val = bRuntimeOK ? testResult.getRoot().getTagString() : testResult.getComment();
                        break;
                    case AttributeID.TOPO_VAL_COMMENT:
                        val = bRuntimeOK ? testResult.getComment() : testResult.getError();
                        break;
                }
                row.setAt(iAttr, val);
            }
            newRows.add(row);
        }

        // No rows are added when the cache is empty.
        if (newRows.size() > 0) {
            addRowsAndFire(newRows, true);
        }
    } // updateModelData()

    /////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //    Instance Data
    //
    /////////////////////////////////////////////////////////////////////////////////////////////////////

    private static final String s_primary_yes = TopoResources.getStr("valid.primary.yes");

    // rank, type, primary, element name, comment
    static final int[] s_availAttrs = new int[] { AttributeID.TOPO_VAL_RANK, AttributeID.TOPO_VAL_TYPE, AttributeID.TOPO_VAL_ROOT, AttributeID.TOPO_VAL_ANCHOR, AttributeID.TOPO_VAL_COMMENT, };

    /**
     * The list copies s_availAttrs in the static block below, keeping its order, and that order
     * sets the column order passed to the superclass.
     */
    static final List<Integer> s_attrList = new ArrayList<Integer>(s_availAttrs.length);

    static {
        for (int attrID : s_availAttrs) {
            s_attrList.add(attrID);
        }
    }

    //
    //  A tester must be provided for this class to work.
    //
    TestRunner m_tester;

    //
    //  Timeout must be provided for this class.
    //
    long m_lTimeout;

    //
    //  An optional run error.
    //
    String m_strError;

    //
    //  Cached validation results.
    //
    ValidationResults m_gvRes;

} // class ValidationInspector

package com.ca.sam.client.topology.tsgraph;

import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.util.log.ErrorLog;
import com.ca.sam.client.topology.chart.TopoChart;
import com.tomsawyer.interactive.service.TSEAllOptionsServiceInputData;
import com.tomsawyer.service.layout.TSLayoutInputTailor;
import com.tomsawyer.service.layout.TSSymmetricLayoutInputTailor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

/**
 *  Prepares and cleans up layout runs on a topology chart.
 *   It keeps no backups for undo/redo.
 */
public class ExLayoutCommandAdapter 
{
    /**
     * The canvas.
     */
    TopoChart m_chart;

    /**
     * The data to use for running the layout.
     */
    TSEAllOptionsServiceInputData  m_inputData;

    /**
     * Whether the grid layout was requested.
     */
    boolean m_bIsGridCmd = false;
    
    /**
     * The service node of the chart's graph.
     */
    DefaultTopoNode m_root = null;
    
    /**
     * Whether the root is of the top level class.
     */
    boolean m_bRootIsTopLevel = false;
    
    /**
     * Whether the root was hidden before the layout.
     */
    boolean m_bRootWasHidden = true;
    
    /**
     * Whether the root gets shown before a non-grid layout.
     */
    boolean m_bDoUncover = true;
    
    /**
     * Hide mark suppression state of the graph before the layout.
     */
    boolean m_bRootHadHideMarks = true;
    
    /**
     * Tailor used while the layout runs.
     */
    TSLayoutInputTailor m_tslit;
    
    /**
     *  Backups for undo/redo are left out entirely.
     * @param inputData
     * @param chart
     * @param cmd
     */
    protected ExLayoutCommandAdapter(TSEAllOptionsServiceInputData inputData,
                                     TopoChart chart,
                                     String cmd)
    {
        m_chart = chart;
        m_inputData = inputData;
        // The service node may be null. Then the flags keep their defaults: hidden, uncover, hide
        // marks set, not top level.
        m_root = chart.getGraph().getServiceNode();
        // cmd must not be null.
        m_bIsGridCmd = cmd.equals("action.layout.grid");
        if (null != m_root) {
            m_bRootWasHidden = ! m_root.isViewable();
            // Uncover when repeating a grid layout or when the root is hidden.
            m_bDoUncover = (m_bIsGridCmd && ("action.layout.grid".equals(m_chart.getLastLayoutStyle())))
                           || (! m_root.isViewable());
            // Captured before the layout changes it.
            m_bRootHadHideMarks = m_chart.getGraph().isSuppressHideMarks();
            // The attribute must hold a non-null Integer; a null value fails on unboxing and
            // another type fails the cast. Only 65535 marks the root as top level.
            int iClass = ((Integer) m_root.getNodeData().getValueByAttrID(AttributeID.MODEL_CLASS)).intValue();
            m_bRootIsTopLevel = (65535 == iClass);
        }
    }
    
    /**
     * Sets up the layout tailors before the layout runs.
     */
    protected void doAction_pre()
    {
        // Kept in a field so doAction_post can remove the constraints, which means doAction_post
        // must follow doAction_pre.
        m_tslit = new TSLayoutInputTailor(m_inputData);
        m_tslit.setGraphManager(m_chart.getGraphManager());
        // Turn off edge bundling.
        m_tslit.setBundleOppositeMultiEdges(false);
        // Don't need labels
        m_tslit.setPerformLabeling(false);

        // Show the root for ordinary layouts; for the grid layout,
        //  the root is hidden.
        if (m_bDoUncover && (false == m_bIsGridCmd)) {
            m_chart.hideRoot(m_root, false, true);
        }
        
        
        if (m_bIsGridCmd) {
            // The grid layout always hides the root before the constraints are built.
            m_chart.hideRoot(m_root, true, true);
            addGridConstraints(m_tslit);

            // Add a gutter between components.
            TSSymmetricLayoutInputTailor tsslit = new TSSymmetricLayoutInputTailor(m_inputData);
            // A fixed gap of 20 between components, with no extra gap scaled by component size.
            tsslit.setComponentConstantSpacing(20.0);
            tsslit.setComponentProportionalSpacing(0.0);
        }
    }
    
    /**
     * Cleans up after the layout ran.
     */
    protected void doAction_post()
    {
        // clean up
        m_tslit.removeAllConstraints();
        // Don't squeeze too much.
        m_chart.trimZoomLevel(1.0);
        m_chart.captureCenter();

        if (m_bIsGridCmd && m_bRootIsTopLevel) {
            // Only a grid layout on a top-level root changes the mark settings.
            m_chart.getGraph().setDrawNodeFoldMarks(false);
            // This must be reset separately
            m_chart.getGraph().setSuppressHideMarks(false);
        }
        
        // Dropped here, so calling doAction_post again without doAction_pre would fail on the null
        // tailor.
        m_tslit = null;
    }
    
    
    /**
     * Restores the root's visibility and fold marks.
     */
    protected void undoAction_post()
    {
        // Puts the root back to the visibility recorded in the constructor.
        m_chart.hideRoot(m_root, m_bRootWasHidden, true);
        if (m_bIsGridCmd && m_bRootIsTopLevel) {
            m_chart.getGraph().setDrawNodeFoldMarks(false == m_bRootHadHideMarks);
            m_chart.getGraph().setSuppressHideMarks(m_bRootHadHideMarks);
        }
    }

    
    /**
     * Places the nodes, sorted by name, into a grid of rows and columns.
     * @param tslit
     */    
    private void addGridConstraints(TSLayoutInputTailor tslit)
    {
        // If sorting fails, the grid gets no constraints at all.
        NodeSorter nodeSorter = new NodeSorter(m_chart.getGraph().nodes());
        if (false == nodeSorter.sortByName()) {
            // fail.
            ErrorLog.log("Failed to sort the node list.");
            return;
        }

        // Size the grid from the aspect ratio of the canvas.
        int nWide = Math.max(m_chart.getCanvas().getWidth(), 200);
        // The 200 floor keeps the division away from zero for a hidden or tiny canvas.
        int nHigh = Math.max(m_chart.getCanvas().getHeight(), 200);
        double dCols = Math.sqrt(((double) nodeSorter.size() * (double) nWide) / (double) nHigh);
        // A wide canvas rounds the column count up and a tall one rounds it down. For example, 12
        // nodes on 800x400 give sqrt(24)=4.9, so 5 columns and 3 rows. On 400x800 they give
        // sqrt(6)=2.4, so 2 columns and 6 rows. With no nodes, both counts are 0 and no
        // constraints are added.
        int nCols = (nWide > nHigh) ? (int) Math.ceil(dCols)
                                    : Math.max((int) Math.floor(dCols), Math.min(nodeSorter.size(), 1));

        // Round up so no node is left out.
        int nRows = (int) Math.ceil(nodeSorter.size() / (double) Math.max(nCols, 1));

        DefaultTopoNode[] arrNodes = nodeSorter.nodes();
        int k = 0;
        for (int iRow = 0; iRow < nRows; iRow++) {
            ArrayList<DefaultTopoNode> rowContents = new ArrayList<DefaultTopoNode>(nCols);
            // The grid is filled row by row, so only the last row can be short.
            for (int iCol = 0; (iCol < nCols) && (k < arrNodes.length); iCol++) {
                rowContents.add(arrNodes[k++]);
            }
            tslit.addAlignmentConstraint(rowContents, 
                    1,
                    1,
                    0);
            if (0 == iRow) {
                // Only the first row gets a sequence constraint, with spacing 10.
                tslit.addSequenceConstraint(rowContents, 0, 10.0, 0);
            }
        }
        for (int iCol = 0; iCol < nCols; iCol++) {
            ArrayList<DefaultTopoNode> colContents = new ArrayList<DefaultTopoNode>(nRows);
            k = 0;
            // Column iCol takes every nCols-th node starting at iCol, which matches the row-major
            // fill. With 5 columns, column 1 holds nodes 1, 6 and 11.
            for (int iNode = iCol; iNode < arrNodes.length; iNode += nCols) {
                colContents.add(arrNodes[iNode]);
            }
            tslit.addAlignmentConstraint(colContents, 
                    0,
                    0,
                    0);
            if (0 == iCol) {
                // Only the first column gets a sequence constraint.
                tslit.addSequenceConstraint(colContents, 3, 10.0, 0);
            }
        }
    }

    
    /**
     * Sorts the graph's nodes by their label.
     */
    class NodeSorter
    {
        int nNodes;
        
        DefaultTopoNode[] arrNodes;
        int[] arrWidths;
        int[] arrHeights;

        Hashtable<String, DefaultTopoNode> hNames;
        
        /**
         * sortByName fills these arrays from m_chart.getGraph().nodes(), so the list given here
         * must have the same size.
         */
        public NodeSorter(List<DefaultTopoNode> nodeList)
        {
            nNodes = nodeList.size();
            
            arrNodes = new DefaultTopoNode[nNodes];
            arrWidths = new int[nNodes];
            arrHeights = new int[nNodes];

            hNames = new Hashtable<String, DefaultTopoNode>();
        }
        
        public void dispose() 
        {
            hNames.clear();

            arrNodes = null;
        }
        
        public int size()
        {
            return nNodes;
        }
        
        public DefaultTopoNode[] nodes()
        {
            return arrNodes;
        }
        
        /**
         * Sorts the nodes by label, ignoring case.
         * @return true
         */
        public boolean sortByName()
        {
            String[] arrNames = new String[arrNodes.length];
            int iNode = 0;
            for (DefaultTopoNode node : m_chart.getGraph().nodes()) {
                // The index suffix keeps equal labels apart.
                String strSortKey = node.getFormattedTagText(false) + "/~/" + iNode;
                // The suffix makes every key unique, so each key maps back to exactly one node.
                // Equal labels sort by the suffix as text, so "/~/10" comes before "/~/2".
                arrNames[iNode++] = strSortKey;
                hNames.put(strSortKey, node);
            }
            
            Arrays.sort(arrNames, new Comparator<String>() {
                public int compare(String s1, String s2)
                {
                    // Ignore case but don't get cute with delimiters.
                    return s1.compareToIgnoreCase(s2);
                }
              });

            iNode = 0;
            for (String strSortKey : arrNames) {
                DefaultTopoNode node = hNames.get(strSortKey);
                arrNodes[iNode] = node;

                // Sizes are truncated to int.
                arrWidths[iNode] = (int) node.getWidth();
                arrHeights[iNode] = (int) node.getHeight();
                iNode++;
            }
            
            // Always true.
            return true;
        }
    }
}

/*
 * Runs structural validation tests over a topology graph built around a service node and returns
 * the failing TestResults. performTests first calls commonInit, which indexes visible and hidden
 * edges in an EdgeLookup, splits the graph into connected SubGraphs and finds each one's roots;
 * the tests then read that shared state. Tests are dispatched by reflection from TID names, and
 * each test method finds its own descriptor from the call stack, so a TID constant, its
 * s_testArray entry and its public method must share one name. Results from all tests are merged,
 * and duplicates are pruned by rank.
 */
package com.ca.sam.client.topology.validation;

import com.rendato.util.MutableInt;
import com.rendato.util.log.DebugLog;
import com.rendato.util.log.ErrorLog;
import com.ca.sam.client.topology.tsgraph.DefaultTopoEdge;
import com.ca.sam.client.topology.tsgraph.DefaultTopoGraph;
import com.ca.sam.client.topology.tsgraph.DefaultTopoNode;
import com.ca.sam.client.topology.util.TopoResources;
import com.ca.sam.common.TraceTimer;
import com.ca.sam.common.topology.DebugHelper;
import com.tomsawyer.graph.TSEdge;
import com.tomsawyer.graph.TSGraphMember;
import com.tomsawyer.graph.TSNode;
import com.tomsawyer.graphicaldrawing.TSEGraphManager;
import com.tomsawyer.graphicaldrawing.TSENode;
import com.tomsawyer.graphicaldrawing.complexity.TSEHidingManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class GraphTester implements TestRunner
{
    /**
     * Each constant's name is also the name of the public test method that performTests invokes by
     * reflection and that getDescriptor matches against its caller, so renaming one without the
     * other breaks dispatch.
     */
    private enum TID
    {
        graphIsConnected,
        multipleRoots,
        subgraphCycles,
        rootIsAntecedent,
        subservDependent,
        nodesHaveLabels
    }

    /**
     * Upper bound on the number of entries in a cycle-search path; once a path grows beyond it,
     * drillForCycles stops the whole cycle test with a "too complex" result.
     */
    public static int MAX_PATH_LENGTH = 1000;

    /**
     * Tests run in this array's order, not the enum's. The two entries with true in the second
     * position are the two tests declared with a SubGraph parameter, which matches the
     * per-sub-graph call form that performTests chooses from bUsesSubGraph.
     */
    private static final TestDescriptor s_testArray[] =
    {
        new TestDescriptor( TID.graphIsConnected,     false, TestResult.Type.EDGE, TestResult.Rank.CRITICAL, false ),
        new TestDescriptor( TID.multipleRoots,        true,  TestResult.Type.EDGE, TestResult.Rank.HIGH, false ),
        new TestDescriptor( TID.rootIsAntecedent,     false, TestResult.Type.EDGE, TestResult.Rank.CRITICAL, false ),
        new TestDescriptor( TID.subgraphCycles,       true,  TestResult.Type.PATH, TestResult.Rank.HIGH, false ),
        new TestDescriptor( TID.subservDependent,     false, TestResult.Type.EDGE, TestResult.Rank.CRITICAL, false ),
        new TestDescriptor( TID.nodesHaveLabels,      false, TestResult.Type.NODE, TestResult.Rank.CRITICAL, false )
    };

    DefaultTopoGraph m_graph;
    DefaultTopoNode m_serviceNode;
    /**
     * Set in commonInit from the service node's CI class ID; when it is true, every test returns
     * null and nothing is reported.
     */
    boolean m_bIsTLS;
    /**
     * Connected components from findSubGraphs; index 0 is the component grown from the service
     * node.
     */
    List<SubGraph> m_subGraphs;
    /**
     * Start time in milliseconds, taken once in commonInit, so one timeout budget is shared by all
     * tests and sub-graphs in a performTests call.
     */
    long m_failsafeTime;
    long m_timeMax;
    /**
     * Maps nodes to their incoming or outgoing edges, hidden edges included; the same instance is
     * handed to every SubGraph.
     */
    EdgeLookup m_edgeLookup;
    /**
     * Largest path size reached during the latest subgraphCycles run; it is only logged.
     */
    int m_iLongestPath;

    /**
     * stack[1] is the method that called this one, and its name is matched against the TID names
     * in s_testArray. The result is null when no TID matches, so this must be called directly from
     * the test method, not from a helper.
     */
    private static TestDescriptor getDescriptor()
    {
        StackTraceElement[] stack = (new Exception()).fillInStackTrace().getStackTrace();
        String callerName = stack[1].getMethodName();
        for ( TestDescriptor td : s_testArray )
        {
            if ( callerName.equals( td.getID().toString() ) )
            {
                return td;
            }
        }

        return null;
    }

    public GraphTester( DefaultTopoGraph graph )
    {
        m_graph = graph;
    }

    /**
     * The edge lookup is disposed only inside the sub-graph check, since both are built by
     * commonInit.
     */
    public void dispose()
    {
        m_graph = null;
        if ( null != m_subGraphs )
        {
            for ( SubGraph sg : m_subGraphs )
            {
                sg.dispose();
            }
            m_subGraphs.clear();
            m_subGraphs = null;
            m_edgeLookup.dispose();
            m_edgeLookup = null;
        }

    }

    /**
     * Must run before any test. Node visited flags are cleared before and after root finding,
     * because findSubGraphs and SubGraph.findRoots both mark nodes visited and skip nodes that
     * already are.
     */
    private void commonInit( long lTimeout )
    {
        m_failsafeTime = System.currentTimeMillis();
        m_timeMax = lTimeout;
        m_serviceNode = m_graph.getServiceNode();
        m_bIsTLS = 65535 == m_serviceNode.getCiClassID();

        m_edgeLookup = new EdgeLookup();

        // The hidden edges are read from the manager after getHiddenObjects has run on the graph,
        // so these calls must stay in this order for traversals to also cross hidden parts.
        TSEHidingManager hidingMgr = new TSEHidingManager( (TSEGraphManager) (Object) m_graph.getOwnerGraphManager() );
        hidingMgr.getHiddenObjects( m_graph );
        List<TSEdge> visibleEdges = m_graph.edgeSet;
        m_edgeLookup.addToLookup( visibleEdges );
        List<TSEdge> hiddenEdges = hidingMgr.getResultEdgeList();
        m_edgeLookup.addToLookup( hiddenEdges );

        // Divide graph into separate sub-graphs
        m_subGraphs = findSubGraphs();

        // Identify all the roots of each sub-graph
        m_graph.setAllNodesVisited( false, true );
        for ( SubGraph subGraph : m_subGraphs )
        {
            subGraph.findRoots();
        }

        m_graph.setAllNodesVisited( false, true );
    }

    /**
     * True once more than m_timeMax milliseconds have passed since commonInit; e.g. with a 5000 ms
     * timeout started at t, it returns true from t+5001.
     */
    private boolean isTimeout()
    {
        return System.currentTimeMillis() - m_failsafeTime > m_timeMax;
    }

    /**
     * Copies the template but lowers the rank to MEDIUM and marks it failed, with a message looked
     * up by resource key, so an aborted search is reported below a real finding.
     */
    private TestResult createTimeoutResult( TestResult template, String strMsgTag )
    {
        TestResult res = template.createCopy();
        res.setRank( TestResult.Rank.MEDIUM );
        res.setPassed( false );
        res.setComment( TopoResources.getStr( strMsgTag ) );

        return res;
    }

    /**
     * Returns a fresh list on each call, so callers may change it without touching s_testArray.
     */
    @Override
    public List<TestDescriptor> getAvailableTests()
    {
        ArrayList<TestDescriptor> testList = new ArrayList<TestDescriptor>();
        for ( TestDescriptor td : s_testArray )
        {
            testList.add( td );
        }

        return testList;
    }

    /**
     * Objects that are not TIDs are ignored, repeated IDs collapse through the set, and the output
     * keeps s_testArray order; e.g. [subgraphCycles, graphIsConnected, "x"] yields
     * graphIsConnected then subgraphCycles.
     */
    private List<TestDescriptor> prepareTestList( List<Object> testIDs )
    {
        List<TestDescriptor> testList = new ArrayList<TestDescriptor>();
        if ( null == testIDs )   // no ids == run everything
        {
            for ( TestDescriptor td : s_testArray )
            {
                testList.add( td );
            }
        }
        else
        {
            Set<TID> requestedIDs = new HashSet<TID>();
            for ( Object obj : testIDs )
            {
                if ( obj instanceof TID )  // Only add test IDs that are valid for GraphTesters
                {
                    requestedIDs.add( (TID) obj );
                }
            }

            for ( TestDescriptor td : s_testArray )
            {
                if ( requestedIDs.contains( td.testID ) )
                {
                    testList.add( td );
                }
            }
        }

        return testList;
    }

    /**
     * Sub-graph tests are invoked once per SubGraph and the other tests once each. getMethod only
     * finds public methods, so test methods must stay public with exactly these signatures. A null
     * return from a test means it has nothing to report. Any exception, including a test failure
     * surfacing through invoke, discards all collected results and returns a single UNKNOWN result
     * carrying the exception message.
     */
    @Override
    public List<TestResult> performTests( List<Object> testIDs, long lTimeout )
    {
        List<TestResult> resList = new ArrayList<TestResult>();
        List<TestDescriptor> testToRun = prepareTestList( testIDs );

        try
        {
            commonInit( lTimeout );

            for ( TestDescriptor td : testToRun )
            {
                Method testMethod = null;
                if ( td.bUsesSubGraph )
                {
                    for ( SubGraph sg : m_subGraphs )
                    {
                        testMethod = GraphTester.class.getMethod( td.getID().toString(), SubGraph.class );
                        List<TestResult> dummy = (List<TestResult>) testMethod.invoke( this, sg );
                        if ( null != dummy )
                        {
                            resList.addAll( dummy );
                        }
                    }
                }
                else
                {
                    testMethod = GraphTester.class.getMethod( td.getID().toString() );
                    List<TestResult> dummy = (List<TestResult>) testMethod.invoke( this );
                    if ( null != dummy )
                    {
                        resList.addAll( dummy );
                    }
                }
            }

            reduceResultSet( resList );
        }
        catch ( Exception ex )
        {
            resList = new ArrayList<TestResult>();
            resList.add( new TestResult( TestResult.Outcome.UNKNOWN, ex.getMessage() ) );
        }

        return resList;
    }

    /*
     * Search result list for duplicates.  Between duplicates, discard the least
     * severe one.
     */
    private void reduceResultSet( List<TestResult> resList )
    {
        // Duplicates are collected first and removed after the scan, so the nested index loops
        // stay valid while comparing; e.g. ranks with ordinals 0 and 1 keep the ordinal-0 result.
        List<TestResult> dupList = new ArrayList<TestResult>();

        for ( int iTestIndex = 0; iTestIndex < resList.size(); iTestIndex++ )
        {
            TestResult testRes = resList.get( iTestIndex );
            for ( int iCompIndex = iTestIndex + 1; iCompIndex < resList.size(); iCompIndex++ )
            {
                TestResult compRes = resList.get( iCompIndex );
                if ( false != testRes.isDuplicate( compRes ) )
                {
                    // Of the two duplicates, keep the more severe one i.e. lower ordinal number
                    if ( compRes.getRank().ordinal() <= testRes.getRank().ordinal() )
                    {
                        dupList.add( compRes );
                    }
                    else
                    {
                        dupList.add( testRes );
                    }
                }
            }
        }

        if ( DebugHelper.isChartDebugOn() )
        {
            DebugLog.log( DebugHelper.getModuleName(), "reduceResultSet(): result list size=" + resList.size() );
            if ( dupList.size() > 0 )
            {
                DebugLog.log( DebugHelper.getModuleName(), "reduceResultSet(): duplicate results found.  Count=" + dupList.size() );
            }
        }

        // List.remove(Object) uses equality and drops one matching entry per listed duplicate.
        for ( TestResult dupRes : dupList )
        {
            resList.remove( dupRes );
        }
    }

    /**
     * Splits the graph into components by traversing edges in both directions. The first component
     * starts at the service node and is created with it as a preset root; each later one starts at
     * an arbitrary unvisited node and has no preset root. Example: S->B and C->D, with S the
     * service node, give {S,B} with root S and {C,D} with no preset root.
     */
    private List<SubGraph> findSubGraphs()
    {
        List<SubGraph> subGraphList = new ArrayList<SubGraph>();
        List<TSENode> graphNodeSet = m_graph.getNodeSet( true );
        HashSet<TSENode> nodesToVisit = new HashSet<TSENode>();
        nodesToVisit.addAll( graphNodeSet );
        
        // Build the sub-graphs
        m_graph.setAllNodesVisited( false, true );
        TSENode currRoot = m_serviceNode;
        int iSubGraph = 0;
        while ( nodesToVisit.size() > 0 )
        {
            SubGraph subGraph = new SubGraph( ( 0 == iSubGraph ? m_serviceNode : null ), m_edgeLookup );
            buildSubGraph( currRoot, subGraph, nodesToVisit, true, true );
            subGraphList.add( subGraph );
            if ( nodesToVisit.size() > 0 )
            {
                currRoot = nodesToVisit.iterator().next();
            }

            iSubGraph++;
        }
        m_graph.setAllNodesVisited( false, true );

        return subGraphList;
    }

    /**
     * Depth-first recursion that collects the reached nodes and removes them from nodesToVisit.
     * Every edge touching a reached node is added even when its far end is already visited, so the
     * SubGraph holds all of the component's edges. It relies on visited flags that the caller has
     * cleared.
     */
    private void buildSubGraph( TSNode currRoot, SubGraph subGraph, HashSet<TSENode> nodesToVisit, boolean bInEdges, boolean bOutEdges )
    {
        nodesToVisit.remove( currRoot );
        currRoot.setVisited( true );
        subGraph.addNode( currRoot );

        if ( bOutEdges )
        {
            HashSet<TSEdge> outEdges = m_edgeLookup.getEdgeList( currRoot, false );
            for ( TSEdge edge : outEdges )
            {
                TSNode otherNode = edge.getTargetNode();
                subGraph.addEdge( edge );
                if ( otherNode.isVisited() )
                {
                    continue;
                }
                buildSubGraph( otherNode, subGraph, nodesToVisit, bInEdges, bOutEdges );
            }
        }
        
        if ( bInEdges )
        {
            HashSet<TSEdge> inEdges = m_edgeLookup.getEdgeList( currRoot, true );
            for ( TSEdge edge : inEdges )
            {
                TSNode otherNode = edge.getSourceNode();
                subGraph.addEdge( edge );
                if ( otherNode.isVisited() )
                {
                    continue;
                }
                buildSubGraph( otherNode, subGraph, nodesToVisit, bInEdges, bOutEdges );
            }
        }
    }

    /**
     * Sub-graph 0 holds the service node, so each further component is unreachable from it and
     * becomes one failed result listing all its nodes and edges; e.g. three components give two
     * results, and one component gives an empty list.
     */
    public List<TestResult> graphIsConnected()
    {
        if ( m_bIsTLS )
        {
            return null;
        }

        TraceTimer tt = new TraceTimer( null, DebugHelper.isChartDebugOn() );

        TestDescriptor testDescr = getDescriptor();
        List<TestResult> resList = new ArrayList<TestResult>();
        TestResult resTemplate = new TestResult( testDescr, m_serviceNode );

        if ( m_subGraphs.size() > 1 )
        {
            for ( int iSub = 1; iSub < m_subGraphs.size(); iSub++ )  // skip the first sub-graph
            {
                TestResult testRes = resTemplate.createCopy();
                testRes.setPassed( false );
                SubGraph sg = m_subGraphs.get( iSub );
                for ( DefaultTopoNode node : sg.nodes )
                {
                    testRes.addResultElement( node );
                }
                for ( DefaultTopoEdge edge : sg.edges )
                {
                    testRes.addResultElement( edge );
                }

                resList.add( testRes );
            }
        }

        tt.printDuration();

        return resList;
    }

    /**
     * Passes by returning null when the sub-graph has no roots, when its only root is the service
     * node, or when its only root is its only node. Otherwise one failed result lists every root
     * with its outgoing edges; e.g. roots {S, X} in the service's component fail.
     */
    public List<TestResult> multipleRoots( SubGraph graph )
    {
        if ( m_bIsTLS )
        {
            return null;
        }

        // If there's 1 root and the graph contains a single node then the test passes
        if ( graph.roots.size() < 1 )
        {
            return null;
        }
        if ( 1 == graph.roots.size() )
        {
            if ( m_serviceNode.equals( graph.roots.iterator().next() ) )
            {
                return null;
            }
            if ( 1 == graph.nodes.size() )
            {
                return null;
            }
        }

        TraceTimer tt = new TraceTimer( null, DebugHelper.isChartDebugOn() );

        TestDescriptor testDescr = getDescriptor();
        List<TestResult> resList = new ArrayList<TestResult>();
        TestResult testResult = new TestResult( testDescr, m_serviceNode );
        for ( DefaultTopoNode root : graph.roots )
        {
            testResult.addResultElement( root );
            HashSet<TSEdge> outEdges = m_edgeLookup.getEdgeList( root, false );
            for ( TSEdge edge : outEdges )
            {
                testResult.addResultElement( edge );
            }
        }
        testResult.setPassed( false );
        resList.add( testResult );

        tt.printDuration();

        return resList;
    }

    /**
     * Searches depth-first for cycles, first from each root and then from any node the roots never
     * reached, so cycles in rootless parts are still found. Each cycle becomes its own failed
     * result. The search stops for the whole sub-graph once drillForCycles reports a failsafe
     * exit.
     */
    public List<TestResult> subgraphCycles( SubGraph graph )
    {
        if ( m_bIsTLS )
        {
            return null;
        }

        TraceTimer tt = new TraceTimer( null, DebugHelper.isChartDebugOn() );

        TestDescriptor testDescr = getDescriptor();
        List<TestResult> resList = new ArrayList<TestResult>();
        TestResult resTemplate = new TestResult( testDescr, m_serviceNode );
        HashSet<DefaultTopoNode> nodesToVisit = new HashSet<DefaultTopoNode>();
        nodesToVisit.addAll( graph.nodes );
        m_graph.setAllNodesVisited( false, true );

        boolean bFailsafe = false;
        m_iLongestPath = 0;
        for ( DefaultTopoNode root : graph.roots )
        {
            GraphPath path = new GraphPath();
            bFailsafe = drillForCycles( root, path, nodesToVisit, resList, resTemplate );
            if ( bFailsafe )
            {
                break;
            }
            path.dispose();
        }

        // Traverse any nodes not reached from the roots one by one
        if ( false == bFailsafe )
        {
            // Each drillForCycles call adds its start node to an empty path and removes it from
            // nodesToVisit, so the set shrinks on every pass.
            while ( nodesToVisit.size() > 0 )
            {
                DefaultTopoNode root = nodesToVisit.iterator().next();
                GraphPath path = new GraphPath();
                if ( drillForCycles( root, path, nodesToVisit, resList, resTemplate ) )
                {
                    break;  // Failsafe exit
                }
                path.dispose();
            }
        }

        // Identify the most common service or edge that occur in the cycles
        if ( resList.size() > 1 )
        {
            findCriticalElements( resList, resTemplate );
        }

        m_graph.setAllNodesVisited( false, true );

        tt.printDuration( "Max path length: " + m_iLongestPath );

        return resList;
    }

    /**
     * Pushes node onto the path and recurses through its edges. It returns true only when a
     * failsafe (path too long or timeout) asks every caller to stop. The path is a stack of
     * alternating nodes and edges, and each addVisit is undone by delVisit(1) once the recursion
     * returns, so after a normal return the path is as the caller left it. No memo is kept across
     * branches, so every simple path is explored; that work can grow exponentially, and the length
     * cap and timeout bound it.
     */
    private boolean drillForCycles( DefaultTopoNode node, GraphPath path, HashSet<DefaultTopoNode> nodesToVisit, List<TestResult> resList, TestResult template )
    {
        boolean bBreak = false;

        if ( false == path.isInPath( node ) )
        {
            path.addVisit( node );
            m_iLongestPath = Math.max( m_iLongestPath, path.size() );
            nodesToVisit.remove( node );

            // Give up if the graph we are traversing is too complex
            if ( path.size() > MAX_PATH_LENGTH )
            {
                resList.add( createTimeoutResult( template, "valid.res.complex" ) );
                ErrorLog.log( "Maximium length of graph traversal path exceeded.  Max length: " + MAX_PATH_LENGTH / 2 );
                return true; // perform emergency exit
            }
        }
        else // node is already in the current path: a cycle
        {
            // The repeated node was not pushed, so this branch skips the final delVisit; bBreak is
            // still false here, so finding a cycle never stops the search.
            path.dumpPath();
            TestResult res = template.createCopy();
            res.setPassed( false );
            resList.add( res );
            path.addCycleElements( node, res );

            return bBreak;
        }

        if ( isTimeout() )
        {
            resList.add( createTimeoutResult( template, "valid.res.tout" ) );
            ErrorLog.log( "Timeout." );
            return true; // perform emergency exit
        }

        // An edge already on the path is skipped, so one path never walks the same edge twice.
        HashSet<TSEdge> outEdges = m_edgeLookup.getEdgeList( node, false );
        for ( TSEdge edge : outEdges )
        {
            if ( false != path.isInPath( edge ) )
            {
                continue;
            }

            path.addVisit( edge );

            bBreak |= drillForCycles( (DefaultTopoNode) edge.getTargetNode(), path, nodesToVisit, resList, template );

            path.delVisit( 1 ); // Remove edge
            if ( bBreak )
            {
                break;
            }
        }

        // Incoming edges are walked backwards to their source only for DefaultTopoEdges of
        // association type 3, so such a relation can close a cycle from either end.
        if ( false == bBreak )
        {
            HashSet<TSEdge> inEdges = m_edgeLookup.getEdgeList( node, true );
            for ( TSEdge edge : inEdges )
            {
                if ( false == ( edge instanceof DefaultTopoEdge ) )
                {
                    continue;
                }
                DefaultTopoEdge dte = (DefaultTopoEdge) edge;
                if ( 3 != dte.getEdgeData().getAssociationType() )  // Only traverse bound relations
                {
                    continue;
                }
                if ( false == path.isInPath( dte ) )
                {
                    path.addVisit( edge );
                    bBreak |= drillForCycles( (DefaultTopoNode) edge.getSourceNode(), path, nodesToVisit, resList, template );
                    path.delVisit( 1 );  // remove edge
                    if ( bBreak )
                    {
                        break;
                    }
                }
            }
        }

        // Pops the node pushed on entry; only the non-cycle branch reaches this.
        path.delVisit( 1 ); // Remove node
        return bBreak;
    }

    /**
     * Counts how often each node and edge appears across the results' paths, then adds one primary
     * failed result naming the most frequent node and the most frequent edge, each tracked
     * separately. A count must strictly exceed the best so far, so among equal counts the first
     * one met in the Hashtable's unspecified key order wins. E.g. a node found in all three of
     * three cycles (count 3) beats nodes seen once or twice.
     */
    private void findCriticalElements( List<TestResult> resList, TestResult template )
    {
        Hashtable<TSGraphMember, MutableInt> histogram = new Hashtable<TSGraphMember, MutableInt>();

        for ( TestResult testRes : resList )
        {
            for ( TSGraphMember obj : testRes.getPath() )
            {
                MutableInt count = histogram.get( obj );
                if ( null == count )
                {
                    count = new MutableInt( 1 );
                    histogram.put( obj, count );
                }
                else
                {
                    count.setValue( count.intValue() + 1 );
                }
            }
        }

        // Find the highest values in the hash table
        Enumeration<TSGraphMember> eObjs = histogram.keys();
        int iMaxEdge = 0;
        int iMaxNode = 0;
        DefaultTopoNode maxNode = null;
        DefaultTopoEdge maxEdge = null;
        while ( eObjs.hasMoreElements() )
        {
            TSGraphMember obj = eObjs.nextElement();
            int iCount = histogram.get( obj ).intValue();
            if ( obj instanceof DefaultTopoNode )
            {
                if ( iCount > iMaxNode )
                {
                    iMaxNode = iCount;
                    maxNode = (DefaultTopoNode) obj;
                }
            }
            else if ( obj instanceof DefaultTopoEdge )
            {
                if ( iCount > iMaxEdge )
                {
                    iMaxEdge = iCount;
                    maxEdge = (DefaultTopoEdge) obj;
                }
            }
        }

        if ( null != maxNode || null != maxEdge )  // If there were any nodes or edges in the paths
        {
            TestResult histRes = template.createCopy();
            histRes.setPassed( false );
            histRes.setPrimary( true );
            histRes.setComment( TopoResources.getStr( "test_subgraphCycles_most" ) );
            if ( null != maxNode )
            {
                histRes.addResultElement( maxNode );
            }
            if ( null != maxEdge )
            {
                histRes.addResultElement( maxEdge );
            }
            resList.add( histRes );
        }
    }

    // This test looks for relations to the service (bottom-up)
    public List<TestResult> rootIsAntecedent()
    {
        if ( m_bIsTLS )
        {
            return null;
        }

        // Any incoming edge on the service node fails the test; all of them go into one result as
        // edge and source-node pairs, so two incoming edges give four path elements.
        HashSet<TSEdge> inEdges = m_edgeLookup.getEdgeList( m_serviceNode, true );
        if ( inEdges.size() < 1 )
        {
            return null;
        }

        TraceTimer tt = new TraceTimer( null, DebugHelper.isChartDebugOn() );

        TestDescriptor testDescr = getDescriptor();
        List<TestResult> resList = new ArrayList<TestResult>();
        TestResult testRes = new TestResult( testDescr, m_serviceNode );
        for ( TSEdge edge : inEdges )
        {
            testRes.addPathElement( edge );
            testRes.addPathElement( edge.getSourceNode() );
        }
        testRes.setPassed( false );
        resList.add( testRes );

        tt.printDuration();

        return resList;
    }

    /**
     * Each node in any sub-graph whose tag string is empty after trimming, or whose lookup throws
     * (such as a null tag string on trim), gets its own failed result.
     */
    public List<TestResult> nodesHaveLabels()
    {
        if ( m_bIsTLS )
        {
            return null;
        }

        TraceTimer tt = new TraceTimer( null, DebugHelper.isChartDebugOn() );

        TestDescriptor testDescr = getDescriptor();
        List<TestResult> resList = new ArrayList<TestResult>();

        for ( SubGraph subGraph : m_subGraphs )
        {
            Iterator<DefaultTopoNode> nodes = subGraph.nodes.iterator();
            while ( nodes.hasNext() )
            {
                boolean bTextOK = false;
                DefaultTopoNode node = nodes.next();

                try
                {
                    bTextOK = node.getTagString().trim().length() > 0;
                }
                catch ( Exception e )
                { // no usable tag string
                }

                if ( false == bTextOK )
                {
                    TestResult testRes = new TestResult( testDescr, m_serviceNode );
                    testRes.addPathElement( node );
                    testRes.setPassed( false );
                    resList.add( testRes );
                }
            }

        }

        tt.printDuration();

        return resList;
    }

    /**
     * Scans every node of the graph, not the sub-graphs, for nodes of class ID 5 other than the
     * service node. Such a node fails if it has any outgoing edge or any incoming DefaultTopoEdge
     * of association type 3. All of one node's offending edges go into a single result; e.g. two
     * outgoing edges plus one bound incoming edge yield one result holding the node and three
     * edges.
     */
    public List<TestResult> subservDependent()
    {
        if ( m_bIsTLS )
        {
            return null;
        }

        TraceTimer tt = new TraceTimer( null, DebugHelper.isChartDebugOn() );

        TestDescriptor testDescr = getDescriptor();
        List<TestResult> resList = new ArrayList<TestResult>();
        TestResult resTemplate = new TestResult( testDescr, m_serviceNode );

        List<TSENode> graphNodeSet = m_graph.getNodeSet( true );
        for ( TSENode node : graphNodeSet )
        {
            if ( false == node instanceof DefaultTopoNode )
            {
                continue;
            }

            if ( 5 != ( (DefaultTopoNode) node ).getCiClassID() || node.equals( m_serviceNode ) )
            {
                continue;     // skip the non-services
            }

            // Find edges that point away from the service node
            HashSet<TSEdge> outEdges = m_edgeLookup.getEdgeList( node, false );
            // Stays null unless outgoing edges were found, so the incoming-edge loop creates the
            // result only when none exists yet.
            TestResult res = null;
            if ( outEdges.size() > 0 )
            {
                res = resTemplate.createCopy();
                res.setPassed( false );
                resList.add( res );
                res.addResultElement( node );
                for ( TSEdge outEdge : outEdges )
                {
                    res.addResultElement( outEdge );
                }
            }

            // Find edges that point to service node
            HashSet<TSEdge> inEdges = m_edgeLookup.getEdgeList( node, true );
            for ( TSEdge inEdge : inEdges )
            {
                if ( false == ( inEdge instanceof DefaultTopoEdge ) )
                {
                    continue;
                }
                DefaultTopoEdge dte = (DefaultTopoEdge) inEdge;
                if ( 3 == dte.getEdgeData().getAssociationType() )  // Only bound relations
                {
                    if ( null == res )
                    {
                        res = resTemplate.createCopy();
                        res.setPassed( false );
                        resList.add( res );
                        res.addResultElement( node );
                    }

                    res.addResultElement( inEdge );
                }
            }
        }

        tt.printDuration();

        return resList;
    }
}

package com.ca.sam.client.topology.model;

import com.rendato.spectrum.app.topo.common.relation.Association;
import com.rendato.spectrum.app.topo.common.typehierarchy.TypeRepository;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.util.log.DebugLog;
import com.rendato.util.log.ErrorLog;
import com.ca.sam.client.topology.util.CIClassLookup;
import com.ca.sam.client.topology.util.TopoAttrID;
import com.ca.sam.common.PersistableData;
import com.ca.sam.common.policy.OperativePolicyData;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.Attributes;

public class EdgeData
	extends PersistableData
{
	/**
	 * A FutureAssociation takes its ends from the NodeData IDs, because its nodes may not have
	 * model handles yet.
	 */
	public static String makeEdgeID(Association assoc)
	{
		if(assoc instanceof FutureAssociation)
		{
			FutureAssociation fAssoc = (FutureAssociation)assoc;
			return formatEdgeID(fAssoc.getLeftNodeData().getNodeID(),
											fAssoc.getRightNodeData().getNodeID(),
											fAssoc.getRelationID(),
											fAssoc.getUsmRelatID(),
											fAssoc.getServiceCIID());
		}
		else
		{
			return formatEdgeID(assoc.getLeftMH().getModelHandle(),
											assoc.getRightMH().getModelHandle(),
											assoc.getRelationID(),
											assoc.getUsmRelatID(),
											assoc.getServiceCIID());
		}
	}

	/**
	 * Same fields as makeEdgeID, with left and right swapped.
	 */
	public static String makeReverseEdgeID(Association assoc)
	{
		if(assoc instanceof FutureAssociation)
		{
			FutureAssociation fAssoc = (FutureAssociation)assoc;
			return formatEdgeID(fAssoc.getRightNodeData().getNodeID(),
											fAssoc.getLeftNodeData().getNodeID(),
											fAssoc.getRelationID(),
											fAssoc.getUsmRelatID(),
											fAssoc.getServiceCIID());
		}
		else
		{
			return formatEdgeID(assoc.getRightMH().getModelHandle(),
											assoc.getLeftMH().getModelHandle(),
											assoc.getRelationID(),
											assoc.getUsmRelatID(),
											assoc.getServiceCIID());
		}
	}

	/**
	 * Example: (0x1a, 0x2b, 5, -1, 0x100) gives "0x1a/0x2b/5/-1/0x100". A negative handle prints
	 * as 16 hex digits in two's complement.
	 */
	@SuppressWarnings("nls")
	public static String formatEdgeID(long parHdl, long kidHdl, int ssaAss, int usmRel, long svcHdl)
	{
		return 	"0x" + Long.toHexString(parHdl) + STR_KEY_SEP +
						"0x" + Long.toHexString(kidHdl) + STR_KEY_SEP +
						Integer.toString(ssaAss) + STR_KEY_SEP +
						Integer.toString(usmRel) + STR_KEY_SEP +
						HEX_PREFIX + Long.toHexString(svcHdl);
	}

	/**
	 * Returns null instead of throwing when an attribute is missing or malformed; the error is
	 * logged. Long.decode takes decimal or 0x hex.
	 */
	@SuppressWarnings("nls")
	protected static EdgeData createEdgeID(long lServiceID, Attributes attributes, MappedNodeList nodeList)
	{
		EdgeData	edgeData = null;

		try
		{
			// create edge if its nodes and itself are valid
			long lSrcID = Long.decode(attributes.getValue("s"));
			long lTgtID = Long.decode(attributes.getValue("t"));
			int iAssoc = Integer.parseInt(attributes.getValue("r"));
			int iRelat = -1;

			String strRelat = attributes.getValue("u");

			// old layouts are missing this field
			if(null == strRelat)
			{
				// use SSA association ID
				String strAssoc = attributes.getValue("r");
				iAssoc = Integer.parseInt(strAssoc);
			}
			else
			{
				iRelat = Integer.parseInt(strRelat);

				// check type repository to find SSA association mapped to the usm relationID.
				int iDynAssoc = TypeRepository.Context.getDefaultRepository().getUsmPolicyMapping(iRelat);

				// -1 from the repository means there is no mapping, and the "r" value stays.
				if(-1 != iDynAssoc)
					iAssoc = iDynAssoc;	// mapped association is before hard coded from xml
			}

			// If a node lookup yields null, the constructor throws and the catch turns this into a
			// null result.
			edgeData = new EdgeData(lServiceID, iAssoc, iRelat,
									nodeList.getNodeByID(lSrcID), nodeList.getNodeByID(lTgtID), true);
		}
		catch(Exception ex)
		{
			ErrorLog.log("createEdgeID() factory failed.\n" + ex);
		}

		return edgeData;
	}

	public EdgeData(FutureAssociation assoc)
	{
		m_assoc = assoc;
	}

	/**
	 * Create association from XML sax element's parameters.
	 * 
	 * @param lServiceID	service model handle
	 * @param attributes	attribute list describing the link
	 */
	@SuppressWarnings("nls")
	public EdgeData(long lServiceID, Attributes attributes)
	{
		// Unlike createEdgeID, parse errors in s, t, r or u reach the caller. A plain Association
		// is built from the stored handles even when the nodes are not yet persisted.
		m_assoc = new Association();

		long lSrcID = Long.decode(attributes.getValue("s"));
		long lTgtID = Long.decode(attributes.getValue("t"));
		int iAssoc = Integer.parseInt(attributes.getValue("r"));
		int iRelat = -1;

		String strRelat = attributes.getValue("u");

		// old layouts are missing this field
		if(null == strRelat)
		{
			// use SSA association ID
			String strAssoc = attributes.getValue("r");
			iAssoc = Integer.parseInt(strAssoc);
		}
		else
		{
			iRelat = Integer.parseInt(strRelat);

			// check type repository to find SSA association mapped to the usm relationID.
			int iDynAssoc = TypeRepository.Context.getDefaultRepository().getUsmPolicyMapping(iRelat);

			if(-1 != iDynAssoc)
				iAssoc = iDynAssoc;	// mapped association is before hard coded from xml
		}

		// hidden edge attribute
		m_bHidden = false;
		
		try
		{
			// Only h="1" hides the edge; a missing or non-numeric value leaves it visible.
			m_bHidden = 1 == Integer.valueOf(attributes.getValue("h")).intValue();
		}
		catch(Exception ex)	// old graphs have no such attribute
		{
			DebugLog.log("EdgeData(), while parsing XML_OBJECT_HIDDEN: " + ex.toString());
		}

		m_assoc.setLeftMH(new CsModelHandle(lSrcID));
		m_assoc.setRightMH(new CsModelHandle(lTgtID));
		m_assoc.setRelationID(iAssoc);
		m_assoc.setUsmRelatID(iRelat);
		m_assoc.setServiceCIID(lServiceID);
	}

	/**
	 * Creates EdgeData instance from node instances. If nodes are not persisted, this method
	 * creates a future link.
	 * 
	 * @param lServiceID	service model handle
	 */
	public EdgeData(long lServiceID, int iAssocType, int iRelatType, NodeData leftNodeData, NodeData rightNodeData,
			boolean bAllData)
	{
		// Real handles are used only when both ends are persisted; otherwise a FutureAssociation
		// keeps the NodeData so its handles can be read later.
		if(leftNodeData.wasPersisted() && rightNodeData.wasPersisted())
		{
			m_assoc = new Association();
			m_assoc.setLeftMH(leftNodeData.getNodeModelHandle());
			m_assoc.setRightMH(rightNodeData.getNodeModelHandle());
		}
		else
		{
			FutureAssociation fAssoc = new FutureAssociation();			
			fAssoc.setLeftNodeData(leftNodeData);
			fAssoc.setRightNodeData(rightNodeData);
			m_assoc = fAssoc;
		}

		m_assoc.setRelationID(iAssocType);
		m_assoc.setUsmRelatID(iRelatType);
		m_assoc.setServiceCIID(lServiceID);

		// significance not set: take it from the CI class of the right node
		if(bAllData && (-1 == m_assoc.getSignificance()))
		{
			Integer classID = (Integer)rightNodeData.getValueByAttrID(AttributeID.MODEL_CLASS);

			// Without a class ID the significance stays at -1. The cast throws if the value is not
			// an Integer.
			if(null != classID)
			{
				m_assoc.setSignificance(CIClassLookup.getSignificance(0L, classID));
			}
		}
	}

	public boolean isHidden()
	{
		return m_bHidden;
	}
	
	public void setHidden(boolean bHidden)
	{
		m_bHidden = bHidden;
	}
	
	/**
	 * @return true if this edge has at least one active policy.
	 */
	public boolean hasPolicy()
	{
		boolean bHasPolicy = false;

		if((null != m_policyData) && (m_policyData.getPolicyList().size() > 0))
		{
			Iterator<?> iterator = m_policyData.getPolicyList().iterator();

			while(iterator.hasNext())
			{
				OperativePolicyData policyData = (OperativePolicyData)iterator.next();

				// Deleted entries don't count; the first live policy ends the scan.
				if(false != policyData.isDeletedData())
					continue;
				bHasPolicy = true;
				break;
			}
		}

		return bHasPolicy;
	}

	public PolicyContainer getPolicyData()
	{
		return m_policyData;
	}

	public PolicyContainer setPolicyData(PolicyContainer policyData)
	{
		PolicyContainer oldData = m_policyData;

		m_policyData = policyData;

		return oldData;
	}

	/**
	 * The container is created lazily for the first policy.
	 */
	protected void populatePolicyData(OperativePolicyData policyData)
	{
		if(null == m_policyData)
			m_policyData = new PolicyContainer();

		m_policyData.addPolicyData(policyData);
	}

	/**
	 * Adds a bend point read from the x/y values of a sax element.
	 * 
	 * @param attributes	the sax element attributes
	 * @return	true if the bend point was successfully added 
	 */
	@SuppressWarnings("nls")
	public boolean addBendPoint(Attributes attributes)
	{
		// Integer.decode takes decimal, 0x hex or leading-zero octal ("010" is 8). Any failure,
		// including a missing attribute, adds no point and returns false.
		try
		{
			int x = Integer.decode(attributes.getValue("x"));
			int y = Integer.decode(attributes.getValue("y"));
			m_edges.add(new Point(x, y));
		}
		catch(Exception ex)
		{
			return false;
		}

		return true;
	}

	public boolean isStraightEdge()
	{
		// No bend points means a straight line between the nodes.
		return m_edges.size() < 1;
	}

	public Iterable<Point>bendPoints()
	{
		return m_edges;
	}

	/**
	 * Returns the live list, so changes to it alter this edge.
	 */
	public List<Point>bendPointsList()
	{
		return m_edges;
	}

	public String getEdgeID()
	{
		return makeEdgeID(m_assoc);
	}

	public String getReverseEdgeID()
	{
		return makeReverseEdgeID(m_assoc);
	}

	public long getSourceID()
	{
		return m_assoc.getLeftMH().getModelHandle();
	}

	public long getTargetID()
	{
		return m_assoc.getRightMH().getModelHandle();
	}

	public int getAssociationType()
	{
		return m_assoc.getRelationID();
	}

	public int getRelationshipType()
	{
		return m_assoc.getUsmRelatID();
	}

	/**
	 * Convert future association to real one for saving and return the result.
	 * 
	 * @return the real association
	 */
	public Association switchToRealAssociation()
	{
		// Replaces the future association with a plain copy and releases its node references; a
		// plain association is returned unchanged. The copy reads the node handles, so the nodes
		// must have them by this point.
		if(m_assoc instanceof FutureAssociation)
		{
			FutureAssociation fAssoc = (FutureAssociation)m_assoc;
			m_assoc = fAssoc.createAssociation();
			fAssoc.dispose();
		}
		
		return m_assoc;
	}
		
	public Association getAssociation()
	{
		return m_assoc;
	}

	private String getNodeName(long nodeID, MappedNodeList nodeList)
	{
		String strName = null;
		NodeData nodeData = nodeList.getNodeByID(nodeID);

		if(null != nodeData)
		{
			strName = (String)nodeData.getValueByAttrID(AttributeID.MODEL_NAME);	// name attribute
		}

		// Falls back to the decimal node ID when the node or its name is missing.
		return (null == strName) ? String.valueOf(nodeID) : strName;
	}

	/**
	 * Unknown attribute IDs give an empty string; any exception while reading gives "unknown".
	 */
	public Object getValueByAttrID(int attrID, MappedNodeList nodeList)
	{
		Object val = null;

		try
		{
			switch(attrID)
			{
			case TopoAttrID.TOPO_EDGE_SOURCE_ID: // source
				val = Long.valueOf(getSourceID());
				break;

			case TopoAttrID.TOPO_EDGE_TARGET_ID: // target
				val = Long.valueOf(getTargetID());
				break;

			case AttributeID.TOPO_EDGE_SOURCE_NAME: // source name
				val = getNodeName(getSourceID(), nodeList);
				break;

			case AttributeID.TOPO_EDGE_TARGET_NAME: // target name
				val = getNodeName(getTargetID(), nodeList);
				break;

			case AttributeID.TOPO_EDGE_ASSOC_NAME: // association type
				val = Integer.valueOf(m_assoc.getRelationID());
				break;

			case AttributeID.TOPO_EDGE_IMPACT: // impact
				val = Integer.valueOf(m_assoc.getImpact());
				break;

			case AttributeID.TOPO_EDGE_RELEVANCE: // relevance
				val = Integer.valueOf(m_assoc.getRelevance());
				break;

			case AttributeID.TOPO_EDGE_POLICY: // policy
				val = Long.valueOf(m_assoc.getPolicyID());
				break;

			case AttributeID.TOPO_EDGE_STATUS: // admin status
				val = Integer.valueOf(m_assoc.getAdminStatus().ordinal());
				break;

			case AttributeID.TOPO_EDGE_SIGNIFICANCE: // override status
				val = Integer.valueOf(m_assoc.getSignificance());
				break;

			case AttributeID.TOPO_EDGE_RELAT_NAME: // relationship type
				val = Integer.valueOf(m_assoc.getUsmRelatID());
				break;
				
			default:
				val = ""; //$NON-NLS-1$
				break;
			}
		}
		catch(Exception ex)
		{
			val = "unknown"; //$NON-NLS-1$
		}

		return val;
	}

	@SuppressWarnings("nls")
	public String dump()
	{
		String strDump = "";
		strDump += super.getDump() + " src: " + getSourceID() + ", tgt: " + getTargetID() + ", id: " + makeEdgeID(m_assoc);
		return strDump;
		
	}

	static private final String	STR_KEY_SEP = "/"; //$NON-NLS-1$
	static private final String	HEX_PREFIX = "0x"; //$NON-NLS-1$

	private Association		m_assoc;
	private boolean				m_bHidden;
	
	List<Point>					m_edges		= new ArrayList<Point>();
	PolicyContainer				m_policyData;	// edge policy data
}

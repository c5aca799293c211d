package com.ca.sam.common.topology.servlet;

import java.io.Serializable;
import java.util.List;

/**
 * <p>
 * The domainID arguments for getTargetDomainID() determine how the Message framework routes the request to the target
 * domain; that operation is used by the Topology Service when retrieving reconciled data for a WorkDomain. The domainID
 * argument to getDomainID(), which matches the properties of this class, is the domain whose setting determine the
 * schema for which we want to retrieve the reconciled data.
 * </p>
 * 
 * <p>
 * The instance IDs and property IDs for the data to be included in the result may be selected.
 * </p>
 * 
 * 
 */
public class GetReconciledDataReq implements Serializable, HttpBouncedRequest {
  /**
   * Default serialization is used, so field names and types form the wire format. A renamed field
   * arrives as null at a peer that still uses the old name.
   */
  static final long serialVersionUID = 2600;

  long domainID;
  /** List of instance IDs for which we want to retrieve schema-based data. Item type: String */
  List<String> instIdList;
  /** List of property IDs for which we will collect data. Item type: Integer */
  List<Integer> propIdList;

  public GetReconciledDataReq() {
  }

  /**
   * Constructor
   * 
   * @param domainID
   *          the ID of the domain whose schema applies to the data
   * @param instIdList
   *          the list of instance IDs for which we want data
   * @param propIdList
   *          the list of property IDs for which we want data
   */
  public GetReconciledDataReq(long domainID, List<String> instIdList, List<Integer> propIdList) {
    this.domainID = domainID;
    // Both lists are stored by reference and may be null; nothing here checks them.
    this.instIdList = instIdList;
    this.propIdList = propIdList;
  }

  @Override
  public String getTargetServletPath() {
    return "topoutil/reconciledData";
  }

  @Override
  public long getTargetDomainID() {
    // The request is routed to the same domain whose schema selects the data.
    return getDomainID();
  }

  public long getDomainID() {
    return domainID;
  }

  public void setDomainID(long domainID) {
    this.domainID = domainID;
  }

  public List<String> getInstanceIDList() {
    return instIdList;
  }

  public void setInstanceIDList(List<String> idList) {
    this.instIdList = idList;
  }

  public List<Integer> getPropertyIDList() {
    return propIdList;
  }

  public void setPropertyIDList(List<Integer> idList) {
    this.propIdList = idList;
  }
}

package com.ca.sam.common.topology.servlet;

import java.io.Serializable;
import java.util.List;

/**
 * <p>
 * The domainID arguments for getTargetDomainID() determine how the Message framework routes the request to the target
 * domain; that operation is used by the Topology Service when retrieving policy types for a WorkDomain Map CI. The
 * domainID argument to getDomainID(), which matches the properties of this class, is the domain for which we want to
 * retrieve the types (which may be different.)
 * </p>
 * 
 * 
 */
public class GetPolicyTypesReq implements Serializable, HttpBouncedRequest {
  /**
   * Default serialization carries both fields as they are, so relTypeList may arrive null after
   * the no-arg constructor.
   */
  static final long serialVersionUID = 2500;

  long domainID;
  /** List of relationship types. Each item is of type Integer. */
  List<Integer> relTypeList;

  public GetPolicyTypesReq() {
  }

  /**
   * Constructor
   * 
   * @param domainID
   *          the ID of the domain in which the policy types are defined
   * @param relTypeList
   *          the list of relationship types for which we want immediate-group policy query results; when the set is
   *          empty, we want only non-related policies.
   */
  public GetPolicyTypesReq(long domainID, List<Integer> relTypeList) {
    this.domainID = domainID;
    // The list is stored by reference, and null is not replaced with an empty list.
    this.relTypeList = relTypeList;
  }

  @Override
  public String getTargetServletPath() {
    return "topoutil/policyTypes";
  }

  @Override
  public long getTargetDomainID() {
    // Routing and query use the same value here, so the request is processed in the domain whose
    // types it asks for.
    return getDomainID();
  }

  public long getDomainID() {
    return domainID;
  }

  public void setDomainID(long domainID) {
    this.domainID = domainID;
  }

  public List<Integer> getRelTypeList() {
    return relTypeList;
  }

  public void setRelTypeList(List<Integer> relTypeList) {
    this.relTypeList = relTypeList;
  }
}

/*
 * Carries the reply to a policy types request: a success flag and a list of policy type records.
 * The custom writeObject and readObject define the wire form as the flag, then the list size as an
 * int, then each entry as an object. Both methods must change together because readObject reads
 * back in the same order. readObject also builds a fresh list, so the initializer's list does not
 * survive deserialization.
 */
package com.ca.sam.common.topology.servlet;

import com.ca.sam.common.policy.CustomConfigPolicyTypeData;
import com.ca.sam.common.policy.PolicyTypeData;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The result of the TopologyService's GetPolicyTypesReq request.
 * 
 */
public class GetPolicyTypesRes implements Serializable {
  static final long serialVersionUID = 2500;

  /** Was the RM's policy type select successful? */
  boolean bSuccess = false;
  /** The policy type results of the query */
  List<PolicyTypeData> typeDataList = new ArrayList<PolicyTypeData>();

  /**
   * The list must be non-null here, since size() is called on it right after the flag is written.
   */
  private void writeObject(ObjectOutputStream out) throws IOException {
    out.writeBoolean(bSuccess);
    out.writeInt(typeDataList.size());
    for (PolicyTypeData ptd : typeDataList) {
      out.writeObject(ptd);
    }
  }

  /**
   * Each entry is cast to PolicyTypeData, so a stream holding any other type fails with
   * ClassCastException partway through.
   */
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    bSuccess = in.readBoolean();
    int nLen = in.readInt();
    typeDataList = new ArrayList<PolicyTypeData>();
    for (int i = 0; i < nLen; ++i) {
      typeDataList.add((PolicyTypeData) in.readObject());
    }
  }

  public boolean isSuccess() {
    return bSuccess;
  }

  public void setSuccess(boolean success) {
    this.bSuccess = success;
  }

  public List<PolicyTypeData> getTypeDataList() {
    return typeDataList;
  }

  public void setTypeDataList(List<PolicyTypeData> typeDataList) {
    this.typeDataList = typeDataList;
  }

  /**
   * Only CustomConfigPolicyTypeData can be added this way, though the list itself holds any
   * PolicyTypeData.
   */
  public void addTypeData(CustomConfigPolicyTypeData typeData) {
    typeDataList.add(typeData);
  }
}

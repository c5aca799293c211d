/*
 * Carries the reply to a reconciled data request: a success flag and a list of SheetData.
 * writeObject writes the flag, then a count, then each sheet as an object. readObject reads them
 * back in that order into a new list, so the two methods must stay in step.
 */
package com.ca.sam.common.topology.servlet;

import com.ca.sam.common.catalyst.SheetData;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The result of the TopologyService's GetReconciledDataReq request.
 * 
 */
public class GetReconciledDataRes implements Serializable {
  static final long serialVersionUID = 2600;

  /** Was the reconciled data retrieval successful? */
  boolean bSuccess = false;
  /** The data results of the query */
  List<SheetData> sheetDataList = new ArrayList<SheetData>();

  private void writeObject(ObjectOutputStream out) throws IOException {
    out.writeBoolean(bSuccess);
    // A null list goes out as count 0, so the receiver always gets an empty list rather than null.
    if (null == sheetDataList)
      out.writeInt(0);
    else {
      out.writeInt(sheetDataList.size());
      for (SheetData ptd : sheetDataList)
        out.writeObject(ptd);
    }
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    bSuccess = in.readBoolean();
    int nLen = in.readInt();
    sheetDataList = new ArrayList<SheetData>();
    for (int i = 0; i < nLen; ++i) {
      sheetDataList.add((SheetData) in.readObject());
    }
  }

  public boolean isSuccess() {
    return bSuccess;
  }

  public void setSuccess(boolean success) {
    this.bSuccess = success;
  }

  /**
   * Returns the live sheetDataList itself, so changes made through it are what writeObject will
   * send.
   */
  public List<SheetData> getTypeDataList() {
    return sheetDataList;
  }

  public void setTypeDataList(List<SheetData> sheetDataList) {
    this.sheetDataList = sheetDataList;
  }

  public void addTypeData(SheetData sheetData) {
    sheetDataList.add(sheetData);
  }
}

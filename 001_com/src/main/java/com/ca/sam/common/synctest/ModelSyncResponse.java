/*
 * Extends the generic response with a model query's outcome: an integer queryRes, set to 0 at
 * construction, and a list of ModelSyncResult entries, one per object id, each carrying its own
 * RESULT.
 */
package com.ca.sam.common.synctest;

import java.util.ArrayList;
import java.util.List;

public class ModelSyncResponse extends GenericSyncResponse
  {
  private static final long serialVersionUID = 3200L;

  private int queryRes;
  private List<ModelSyncResult> resList = new ArrayList<ModelSyncResult>();

  public ModelSyncResponse(int id)
    {
    super(id);
    setQueryRes(0);
    }

  public int getQueryRes()
    {
    return queryRes;
    }

  public void setQueryRes(int queryRes)
    {
    this.queryRes = queryRes;
    }

  public List<ModelSyncResult> getResList()
    {
    return resList;
    }

  public void setResList(List<ModelSyncResult> resList)
    {
    this.resList = resList;
    }

  /**
   * Appends queryRes, then puts each result entry on its own indented line after the inherited
   * summary.
   */
  public String toString()
    {
    StringBuilder buf = new StringBuilder();
    buf.append(super.toString()).append(", queryRes = " + String.valueOf(queryRes));
    buf.append("\n resList[" + resList.size() + "] = ");
    for (ModelSyncResult res : resList)
      buf.append("\n   " + String.valueOf(res));
    return buf.toString();
    }
  } // public class ModelSyncResponse

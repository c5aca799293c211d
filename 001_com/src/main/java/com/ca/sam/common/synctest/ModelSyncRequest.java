/*
 * Describes a sync test request against one named data model: an item id, an ACTION to perform,
 * and optional settings for closure, result detail and a query argument that default to ALL,
 * ALL_RESULTS and 0. Callers add attribute ids, and add per-object ModelSyncInfo entries through
 * createInfo and addModelInfo; each entry's CRC summarises that object's properties, so the
 * receiving side can compare ids and checksums. The whole request, including both lists, is
 * serialized when sent.
 */
package com.ca.sam.common.synctest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

public class ModelSyncRequest implements SyncRequest
  {
  private static final long serialVersionUID = 3200L;

  private int itemId;
  private String dataModelName;

  /**
   * Non-static inner class, so each instance keeps a reference to its enclosing request and is
   * built from outside through createInfo; it pairs an object id with a running CRC32 of the
   * properties added to it.
   */
  public class ModelSyncInfo implements Serializable
    {
    private static final long serialVersionUID = 3200L;
    long id;
    long crc;
    /**
     * Not serialized; only id and the crc snapshot cross the wire, so addProperty and hasProps
     * work on the instance that built the checksum.
     */
    transient CRC32 propCRC;

    public ModelSyncInfo(long id)
      {
      this.id = id;
      this.propCRC = new CRC32();
      // A fresh CRC32 reports 0, so an entry with no properties carries crc 0.
      this.crc = propCRC.getValue();
      }

    public long getId()
      {
      return id;
      }

    public long getCrc()
      {
      return crc;
      }

    public void addProperty(Object propObj)
      {
      // Each property is folded in as the bytes of its string form in the platform default
      // charset, and a null property adds the text null; crc is refreshed after every call so it
      // always matches the running checksum.
      propCRC.update(String.valueOf(propObj).getBytes());
      crc = propCRC.getValue();
      }

    public boolean hasProps()
      {
      // Reads the live checksum, so it stays false until a property has been added.
      return 0 != propCRC.getValue();
      }

    public String toString()
      {
      return getClass().getSimpleName() + " 0x" + Integer.toHexString(System.identityHashCode(this)) + " :: id = 0x" + Long.toHexString(id) + ", crc = 0x" + Long.toHexString(crc);
      }
    }

  // Default optional options
  private ACTION action = ACTION.NONE;
  private int queryArg;
  private CLOSURE closure = CLOSURE.ALL;
  private RES_DETAIL resOption = RES_DETAIL.ALL_RESULTS;

  private List<Integer> attrList = new ArrayList<Integer>();
  private List<ModelSyncInfo> infoList = new ArrayList<ModelSyncInfo>();

  public ModelSyncRequest(String model, int reqID, ACTION option)
    {
    this.dataModelName = model;
    this.itemId = reqID;
    this.action = option;
    this.queryArg = 0;
    }

  @Override // SyncRequest
  public int getItemId()
    {
    return itemId;
    }

  public void setItemId(int reqID)
    {
    this.itemId = reqID;
    }

  @Override // SyncRequest
  public String getDataModelName()
    {
    return dataModelName;
    }

  public void setDataModelName(String modelName)
    {
    this.dataModelName = modelName;
    }

  public ACTION getAction()
    {
    return action;
    }

  public void setAction(ACTION option)
    {
    this.action = option;
    }

  public int getQueryArg()
    {
    return queryArg;
    }

  public void setQueryArg(int queryArg)
    {
    this.queryArg = queryArg;
    }

  public CLOSURE getClosure()
    {
    return closure;
    }

  public void setClosure(CLOSURE closure)
    {
    this.closure = closure;
    }

  public RES_DETAIL getResOption()
    {
    return resOption;
    }

  public void setResOption(RES_DETAIL resOption)
    {
    this.resOption = resOption;
    }

  public List<Integer> getAttrList()
    {
    return attrList;
    }

  public void setAttrList(List<Integer> attrList)
    {
    this.attrList = attrList;
    }

  public void addAttr(Integer attr)
    {
    this.attrList.add(attr);
    }

  public List<ModelSyncInfo> getInfoList()
    {
    return infoList;
    }

  public void setInfoList(List<ModelSyncInfo> modelList)
    {
    this.infoList = modelList;
    }

  public void addModelInfo(ModelSyncInfo modelInfo)
    {
    this.infoList.add(modelInfo);
    }

  public ModelSyncInfo createInfo(long id)
    {
    return new ModelSyncInfo(id);
    }

  public String toString()
    {
    StringBuilder buf = new StringBuilder();
    buf.append(getClass().getSimpleName()).append(" 0x" + Integer.toHexString(System.identityHashCode(this))).append(" ::").append("  dataModelName = " + String.valueOf(dataModelName)).append(", requestID = " + String.valueOf(itemId)).append(", option = " + String.valueOf(action)).append(", queryArg = " + String.valueOf(queryArg)).append(", closure = " + String.valueOf(closure));
    buf.append("\n attrList[" + attrList.size() + "] = " + String.valueOf(attrList));
    buf.append("\n modelList[" + infoList.size() + "] = ");
    for (ModelSyncInfo info : infoList)
      buf.append("\n   " + String.valueOf(info));
    return buf.toString();
    }
  } // public class ModelSyncRequest

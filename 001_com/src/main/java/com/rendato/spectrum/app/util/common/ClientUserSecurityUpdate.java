/*
 * Holds a data model map, a privileges map and a license list as one client data update. Every
 * setter stores a fresh container: maps are copied into new HashMaps and each license is cloned.
 * The copy constructor and clone go through those setters, so a copy never shares containers with
 * its source. Getters return the internal containers themselves.
 */
package com.rendato.spectrum.app.util.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClientUserSecurityUpdate extends ClientDataUpdate implements Serializable {
    private static final long serialVersionUID = 1L;

  public static final String DATA_MODEL_PREFIX = "com.rendato.web.FrontEndUserSecurityDataModel";

  private Map dataModel = null;
  private Map allPrivsByScope = null;
  private List licenseList = null;

  public ClientUserSecurityUpdate() {
    super(DATA_MODEL_PREFIX);
  }

  /** copy constructor.
    */
  public ClientUserSecurityUpdate(ClientUserSecurityUpdate other) {
    super(other);

    setDataModel(other.dataModel);
    setPrivs(other.allPrivsByScope);
    setLicenses(other.licenseList);
  }

  /**
   * Remove the data model, privileges and licenses held by this object.
   */
  public void clear() {
    dataModel = null;
    allPrivsByScope = null;
    licenseList = null;
  }

  /**
   * Returns true if the data model, privileges and licenses are all unset.
   */
  public boolean empty() {
    // An empty but non-null map or list still counts as content here.
    return
      (this.dataModel == null) &&
      (this.allPrivsByScope == null) &&
      (this.licenseList == null);
  }

  /** return a copy of this 
   * 
   * @return a copy of this with copied maps and cloned licenses
   */
  public Object clone() {
    return new ClientUserSecurityUpdate(this);
  }

  public void setDataModel(Map dataModel) {
    // The copy is shallow: the new map holds the same key and value objects, but later puts or
    // removes on the caller's map don't reach this one.
    this.dataModel = dataModel != null ?
      new HashMap(dataModel) : null;
  }

  public void setPrivs(Map privs) {
    this.allPrivsByScope = privs != null ?
      new HashMap(privs) : null;
  }

  public void setLicenses(List licenses) {
    this.licenseList = cloneLicenses(licenses);
  }

  private List cloneLicenses(List licenses) {
      ArrayList cloneList = null;
      
      if (licenses != null) {
          cloneList = new ArrayList();
          for (int i = 0; i < licenses.size(); i++) {
              // Each element must be a Model, or the cast throws ClassCastException; a null list
              // stays null rather than becoming empty.
              cloneList.add(((Model) licenses.get(i)).clone());
          }
      }
      
      return cloneList;
  }

  public Map getDataModel() {
    return this.dataModel;
  }

  public Map getPrivs() {
    return this.allPrivsByScope;
  }

  public List getLicenses() {
    return this.licenseList;
  }
}

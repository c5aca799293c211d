/*
 * Stand-in for the CIStaging record of the host manager's database layer
 * (com.ca.sam.manager.hibernate), which is not in this repository: a CI as a connector reported it,
 * a row of table CIStaging. KeyValues holds its correlation key values, one a line, key 1 first.
 */
package com.ca.sam.manager.hibernate;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "CIStaging")
public class CIStaging {

    @Id
    @Column(name = "CIID")
    private Long ciId;
    @Column(name = "InstanceID")
    private String instanceId;
    @Column(name = "Label")
    private String label;
    @Column(name = "Description")
    private String description;
    @Column(name = "Category")
    private String category;
    @Column(name = "Vendor")
    private String vendor;
    @Column(name = "DeviceID")
    private String deviceId;
    @Column(name = "IPAddress")
    private String ipAddress;
    @Column(name = "TenantID")
    private String tenantID;
    @Column(name = "CILicURL")
    private String ciLiCUrl;
    @Column(name = "CINamespaceMapID")
    private String ciNamespaceMapId;
    @Column(name = "SiloResourceID")
    private String siloResourceId;
    @Column(name = "ClassID")
    private Integer classId;
    @Column(name = "ConnectorID")
    private Integer connectorID;
    @Column(name = "AdminStatus")
    private Integer adminStatus;
    @Column(name = "ModificationTime")
    private Date modificationTime;
    @Column(name = "KeyValues")
    private String keyValues;

    public Long getCiId() {
        return ciId;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }

    public String getCategory() {
        return category;
    }

    public String getVendor() {
        return vendor;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getTenantID() {
        return tenantID;
    }

    public String getCiLiCUrl() {
        return ciLiCUrl;
    }

    public String getCiNamespaceMapId() {
        return ciNamespaceMapId;
    }

    public String getSiloResourceId() {
        return siloResourceId;
    }

    public Integer getClassId() {
        return classId;
    }

    public Integer getConnectorID() {
        return connectorID;
    }

    public Integer getAdminStatus() {
        return adminStatus;
    }

    public Date getModificationTime() {
        return modificationTime;
    }

    public String getKeyValues() {
        return keyValues;
    }
}

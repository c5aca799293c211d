/*
 * Stand-in for the Clazz record of the host manager's database layer (com.ca.sam.manager.hibernate),
 * which is not in this repository: a CI class of table Clazz, with the names of its correlation
 * keys (comma-separated, key 1 first).
 */
package com.ca.sam.manager.hibernate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "Clazz")
public class Clazz {

    @Id
    @Column(name = "ClassID")
    private int classId;

    @Column(name = "ClassName")
    private String className;

    @Column(name = "KeyNames")
    private String keyNames;

    public String getClassName() {
        return className;
    }

    public String getKeyNames() {
        return keyNames;
    }
}

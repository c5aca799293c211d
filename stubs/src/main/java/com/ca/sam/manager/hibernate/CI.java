/*
 * Stand-in for the CI record of the host manager's database layer (com.ca.sam.manager.hibernate),
 * which is not in this repository. Only a type here: escalation history links hold one.
 */
package com.ca.sam.manager.hibernate;

import java.io.Serializable;

public class CI implements Serializable {

    private static final long serialVersionUID = 1L;
}

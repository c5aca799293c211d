/*
 * Abstract class with nothing but string constants: one scope name, sam, and privilege keys for
 * managing services, policies, connectors, schedules, find, alert queues and customers, plus
 * viewing the online bookshelf.
 */
package com.ca.sam.common;

public abstract class Privileges {

	/* scope */
	public static final String SAM_PRIV_SCOPE = "sam";
	
	/* privilege keys */
	public static final String MANAGE_SERVICES_PRIV = "manage-services";
	public static final String MANAGE_POLICIES_PRIV = "manage-policies";
	public static final String MANAGE_CONNECTORS_PRIV = "manage-connectors";
	public static final String MANAGE_SCHEDULES_PRIV = "manage-schedules";
	public static final String MANAGE_FIND_PRIV = "manage-find";
	public static final String MANAGE_ALERTQUEUES_PRIV = "manage-alertqueues";
	public static final String MANAGE_CUSTOMERS_PRIV = "manage-customers";
	
	public static final String VIEW_ONLINE_BOOKSHELF = "view-online-bookshelf";

}

package com.ca.sam.common.catalyst;

/**
 * MDR accepts several clients, most of which are but not limited to all the known CA Products. This class is an aggregate
 * of the IDs that have been used to uniquely identify each CA Product.
 * 
 * Including the ported SOI models from the centralized SOI project.
 * 
 */
public final class MdrProductID {

	public static final String ID_APM = "CA:00001"; // APM 
	public static final String ID_NSM_DSM = "CA:00003"; // NSM-DSM
	public static final String ID_SOI_CONN = "CA:00004"; // SOI Connector
	public static final String ID_SPECTRUM = "CA:00005"; // Spectrum
	public static final String ID_CMDB = "CA:00020"; // CMDB (NSM)
	public static final String ID_CATALYST = "CA:00030"; // AAA Catalyst
	public static final String ID_SNMP = "CA:00036"; // SNMP Toolkit
	public static final String ID_SOI_MODELER = "CA:00047"; // ICM
	public static final String ID_INSIGHT = "CA:00048"; // Insight
	public static final String ID_SOI_SD = "CA:00056"; // SOI Service Desk
	public static final String ID_SOI_DOMAIN = "CA:00062"; // SOI Domain Manager
	public static final String ID_SOI_MTC = "CA:09993"; // SOI CLI
	public static final String ID_SOI_MIGRATION = "CA:09995"; // SOI Migration
	public static final String ID_SOI_WEB_SVC = "CA:09996"; // SOI Web Services (SWS)
	public static final String ID_UNIVERSAL = "CA:09997"; // Universal Browser (Omnibus)
	public static final String ID_SAMPLE = "CA:09998"; // Samples (can be re-used for multiple testing purposes)
	public static final String ID_TEST = "CA:09999"; 	// Testing (can be re-used for multiple testing purposes)
	
	// Cant instantiate
	private MdrProductID() {
	}
	
}

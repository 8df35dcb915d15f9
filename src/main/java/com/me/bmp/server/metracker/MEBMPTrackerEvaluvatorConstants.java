/*
 * Holds seven public string constants whose values are module labels, each the field name in mixed
 * case; the class defines no behaviour of its own.
 */
package com.me.bmp.server.metracker;

public class MEBMPTrackerEvaluvatorConstants {

    public static final String ADMIN_MODULE = "Admin_Module";
    public static final String AGENT_MODULE = "Agent_Module";
    public static final String COMPLIANCE_MODULE = "Compliance_Module";
    public static final String INSIGHTS_MODULE = "Insights_Module";
    public static final String POLICIES_MODULE = "Policies_Module";
    public static final String MANAGE_MODULE = "Manage_Module";
    public static final String GENERAL_MODULE = "General_Module";
}

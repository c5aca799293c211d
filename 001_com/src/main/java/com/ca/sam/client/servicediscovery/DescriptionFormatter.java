/*
 * Turns a discovery rule into readable text. It calls the rule's public accept(Visitor) by
 * reflection with a formatter built on a settings object, takes the formatter's result, then
 * appends a numbered list of security groups and of topology issues built from resource strings.
 * Every public entry catches any exception, logs it with its stack and returns an empty string.
 */
package com.ca.sam.client.servicediscovery;

import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.common.servicediscovery.SDDebug;
import com.ca.ssa.servicediscovery.client.DumperSettings;
import com.ca.ssa.servicediscovery.client.DumperVisitor;
import com.ca.ssa.servicediscovery.client.Visitor;
import com.ca.ssa.servicediscovery.client.topology.TopologyIssue;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DescriptionFormatter extends DumperVisitor {
    /**
     * Uses DescriptionSettingsEx, which keeps triple keys unbracketed and puts a triple-key token
     * in the static scope pattern; no group list is added.
     */
    public static String getDescription(Object objRule, List<TopologyIssue> issues) {
        String strDescr = "";
        
        try
            {
            // getMethod finds inherited public methods too; a rule without accept(Visitor) throws
            // NoSuchMethodException, which ends in the catch below.
            Method visitMethod = objRule.getClass().getMethod("accept", Visitor.class);
            DumperSettings settings = new DescriptionSettingsEx();
            DescriptionFormatter formatter = new DescriptionFormatter(settings);
            visitMethod.invoke(objRule, formatter);
            
            String strRes = formatter.getResult();
            strRes += getIssues(issues);
            return strRes;
            }
        catch (Exception ex)
            {
            ErrorLog.logExceptionWithStack(ex);
            }
        
        return strDescr;
    }
    
    public static String getDescription(Object objRule, ServiceCIInfo svcInfo, List<TopologyIssue> issues) {
        String strDescr = "";
        
        try
            {
            Method visitMethod = objRule.getClass().getMethod("accept", Visitor.class);
            DumperSettings settings = new DescriptionSettings();
            DescriptionFormatter formatter = new DescriptionFormatter(settings);
            visitMethod.invoke(objRule, formatter);
            String strRes = formatter.getResult();
            // The group list is added only when service info is given; the issue list is appended
            // in either case.
            if(null != svcInfo) {
                strRes += getGrps(svcInfo.getSecurityDescr());
            }
            strRes += getIssues(issues);
            return strRes;
            }
        catch (Exception ex)
            {
            ErrorLog.logExceptionWithStack(ex);
            }
        
        return strDescr;
    }
    
    /**
     * The text starts from the resource string dyn_group_srvonly, not from a visited rule; with
     * service info it adds the quoted service name on its own line, then the groups.
     */
    public static String getDescriptionServiceOnly(ServiceCIInfo svcInfo) {
        String strDescr = "";
        
        try
            {
            DumperSettings settings = new DescriptionSettings();
            DescriptionFormatter formatter = new DescriptionFormatter(settings);
            
            String strRes = formatter.getResult();
            strRes = ResourceManager.getString(DynamicGroupEditConfirm.class,
                                               "dyn_group_srvonly");
            if(null != svcInfo) {
                strRes += (" '" + svcInfo.getServiceName() + "'\n");
                strRes += getGrps(svcInfo.getSecurityDescr());
            }
            return strRes;
            }
        catch (Exception ex)
            {
            ErrorLog.logExceptionWithStack(ex);
            }
        
        return strDescr;
    }
    
    /**
     * Returns an empty string for a null or empty list; otherwise a topo_warn header and one
     * issue_line per issue, numbered from 1, with each issue also written to the debug log.
     */
    private static String getIssues(List<TopologyIssue> issues) {
        String strIssues = "";
        if((null != issues) && (issues.size() > 0)) {
            strIssues += ResourceManager.getString(DescriptionFormatter.class,
                                                   "topo_warn");
            int count = 0;
            for(TopologyIssue issue : issues) {
                SDDebug.log("Issue: " + issue.toString() + "\n");
                strIssues += ResourceManager.formatString(DescriptionFormatter.class,
                                                          "issue_line",
                                                          new Object[] {String.valueOf(++count),
                                                          IssueFormatter.getDescription(issue)});
                }
            }
        return strIssues;
    }
    
    /**
     * Expects a non-null string; a null one throws NullPointerException, which the public callers
     * catch. For "[admins*, ops]" the brackets are removed, the split gives "admins*" and " ops",
     * and the lines read 1 admins and 2 ops. An input such as "[ ]" trims to empty and gives no
     * header.
     */
    private static String getGrps(String securityDescrStr) {
        String strGroups = "";
        if(!securityDescrStr.isEmpty()) {
            securityDescrStr = securityDescrStr.replace("[", "");
            securityDescrStr = securityDescrStr.replace("]", "");
            ArrayList<String> grpsList = new ArrayList<String>(Arrays.asList(securityDescrStr.split(",")));
            if(grpsList.size() > 0 && !securityDescrStr.trim().isEmpty()) {
                strGroups += ResourceManager.getString(DescriptionFormatter.class,
                                                       "grp_list");
                int count = 0;
                for(String grpName : grpsList) {
                    strGroups += ResourceManager.formatString(DescriptionFormatter.class,
                                                              "issue_line",
                                                              new Object[] {String.valueOf(++count),
                                                              grpName.replace("*", "").trim()});
                    }
                }
            }
        return strGroups;
        }
    
    /**
     * Private, so a formatter is only made inside the static methods with the settings they
     * choose.
     */
    private DescriptionFormatter(DumperSettings settings) {
        super(settings);
    }
}

/*
 * Supplies the values of named SQL variables for profile list and dashboard views, mostly as
 * condition strings built from Criteria objects and role-based access joins. getVariableValue
 * starts from the parent's value for the variable and runs it through two if-chains in turn. The
 * first chain handles the resource and group joins and the managed criteria. The second handles
 * group access, the profile list filter, and the customer and user variables. Branches that return
 * early skip the rest; the others reach the end, where an empty result is replaced by a condition
 * every row satisfies.
 */
package com.me.bmp.webclient.configuration;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.iam.xss.IAMEncoder;
import com.me.bmp.server.constants.BMPProfileConstant;
import com.me.bmp.server.rbca.RBCAUtil;
import com.me.bmp.server.status.StatusConstants;
import com.me.bmp.util.BMPCriteria;
import com.me.bmp.webclient.viewcontroller.BSPEmberSqlViewController;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Overrides only getVariableValue and holds no fields, so each call depends only on its arguments,
 * the request and the utility instances it queries.
 */
public class ProfileViewController extends BSPEmberSqlViewController {

    /**
     * RESOURCEMAPJOIN and GROUPMAPJOIN are matched ignoring case, every other name exactly. A name
     * that no branch handles returns the parent's value, or (1=1) if that value is empty.
     */
    @Override
    public String getVariableValue(final ViewContext viewCtx, final String variableName) {
        // The parent's value is the base. Filter branches append to it with " and ", while the
        // join, customer and user branches leave it unchanged when their lookup throws.
        String scrit = super.getVariableValue(viewCtx, variableName);
        if (variableName.equalsIgnoreCase("RESOURCEMAPJOIN")) {
            try {
                // On success the join text is returned at once, skipping the empty check at the
                // end. If the lookup throws, the exception is logged at INFO and the parent's
                // value passes untouched through the second chain to the final empty check.
                scrit = RBCAUtil.getInstance().getResourceJoin("ManagedResourceBsp", "MANAGED_RESOURCE_ID");
                return scrit;
                } catch (Exception e) {
                    Logger.getLogger("BMPProfileConfigLogger").log(Level.INFO, "Exception in fetching resource criteria", e);
                }
        } else if (variableName.equalsIgnoreCase("GROUPMAPJOIN")) {
                try {
                // Same pattern as the resource join, using the group join for the given table and
                // column.
                scrit = RBCAUtil.getInstance().getGroupJoin("RecentProfileForGroup", "GROUP_ID");
                return scrit;
                } catch (Exception e) {
                    Logger.getLogger("BMPProfileConfigLogger").log(Level.INFO, "Exception in fetching group criteria", e);
                }
        } else if(variableName.equals("MANAGEDCRITERIA")){
             // A null parent value is replaced outright. A non-empty one gets the managed
             // condition joined with " and ", and an empty one takes the managed condition alone,
             // so no leading " and " appears.
             if (scrit == null) {
                scrit = BMPCriteria.getManagedCriteria().toString();
            } else {
                if (!scrit.isEmpty()) {
                    scrit = scrit + " and ";
                }
                scrit = scrit + BMPCriteria.getManagedCriteria().toString();

            }
            try {
                    // The resource access condition is always appended with " and " here, since
                    // scrit already holds the managed condition. Example: with parent value A,
                    // managed condition M and resource condition R, the result is "A and M and R",
                    // and the compliance-dashboard-view also gets the exclude-rule condition.
                    scrit = scrit + " and ";
                    scrit = scrit + RBCAUtil.getInstance().getResourceCriteria();
                    final String viewName = viewCtx.getModel().getViewName();
                    if (viewName.equalsIgnoreCase("compliance-dashboard-view")) {
                        if (!scrit.isEmpty()) {
                            scrit = scrit + " and ";
                        }
                        scrit = scrit + BMPCriteria.getExcludeRuleIdCriteria("RuleStatusForResource").toString();
                    }
                } catch (Exception e) {
                    // Any failure while adding the access or rule conditions replaces the whole
                    // value, managed condition included, with (1=2), which matches no rows.
                    scrit = "(1=2)";
                    Logger.getLogger("BMPProfileConfigLogger").log(Level.INFO, "Exception in fetching managed criteria", e);
                }
        }
        
        
        // This second chain runs for every name not already returned. MANAGEDCRITERIA and failed
        // join lookups pass through to its final else, where no branch matches them.
        if (variableName.equals("GROUPACCESSCRITERIA")) {
            try {
                scrit = RBCAUtil.getInstance().getGroupCriteria();
            } catch (Exception e) {
                // On failure the group access condition becomes (1=2), so no rows match.
                scrit = " (1=2)";
                Logger.getLogger("BMPProfileConfigLogger").log(Level.INFO, "Exception in fetching group access criteria", e);

            }
        } else if(variableName.equals("SCRITERIA")){
            // The request parameters go through IAMEncoder.encodeSQL before use. The checks below
            // treat a null result, or the value all, as no filter.
            final String profileStatus = IAMEncoder.encodeSQL(viewCtx.getRequest().getParameter("profile_status"));
            final String viewName = viewCtx.getModel().getViewName();
            final String profiletype = IAMEncoder.encodeSQL(viewCtx.getRequest().getParameter("browser_type"));
            final String trashView = IAMEncoder.encodeSQL(viewCtx.getRequest().getParameter("trash"));
            // Only a trash value equal to true, ignoring case, selects trashed profiles. A missing
            // or any other value filters for profiles not in trash.
            boolean trash = false;
            if ((trashView != null) && trashView.equalsIgnoreCase("true")) {
                trash = true;
            }
            // Views outside this list are handled by the three specific cases below, and the
            // listed views take the report-type path in the else branch. A view that matches
            // neither this list nor those three cases keeps scrit unchanged.
            if (!viewName.equalsIgnoreCase("BSPProfileListView") && !viewName.equalsIgnoreCase("BSPProfileTrashListView") && !viewName.equalsIgnoreCase("BSPBrowserRouterListView") && !viewName.equalsIgnoreCase("BSPTrashBrowserRouterlist")
                    && !viewName.equalsIgnoreCase("BSPdataleakageListView") && !viewName.equalsIgnoreCase("BSPTrashdataleakagelist") && !viewName.equalsIgnoreCase("BSPdownloadmanagerListView") && !viewName.equalsIgnoreCase("BSPTrashdownloadmanagerlist") && !viewName.equalsIgnoreCase("BSPjavarulesmanagerListView") 
                    && !viewName.equalsIgnoreCase("BSPTrashjavarulesmanagerlist") && !viewName.equalsIgnoreCase("BSPmanagedbrowserListView") && !viewName.equalsIgnoreCase("BSPTrashmanagedbrowserlist") && !viewName.equalsIgnoreCase("BSPthreatpreventionListView") 
                    && !viewName.equalsIgnoreCase("BSPTrashthreatpreventionlist") && !viewName.equalsIgnoreCase("BSPwebfilterListView") && !viewName.equalsIgnoreCase("BSPTrashwebfilterlist") && !viewName.equalsIgnoreCase("BSPwebisolationListView") && !viewName.equalsIgnoreCase("BSPTrashwebisolationlist") 
                    && !viewName.equalsIgnoreCase("BSPweblockdownListView") && !viewName.equalsIgnoreCase("BSPTrashweblockdownlist")) {
                if (viewName.equalsIgnoreCase("BSPExtensionlist") || viewName.equalsIgnoreCase("BSPTrashExtensionlist")) {
                    if (!scrit.isEmpty()) {
                        scrit = scrit + " and ";
                    }
                    scrit = scrit + new Criteria(Column.getColumn("Profile", "IS_MOVED_TO_TRASH"), trash, QueryConstants.EQUAL).toString();
                    if (!scrit.isEmpty()) {
                        scrit = scrit + " and ";
                    }
                    // A browser_type other than all narrows the list to that one profile type. A
                    // missing value or all falls back to the whole BSP_EXTENSION_TYPES set through
                    // an IN condition.
                    if ((profiletype != null) && !profiletype.equalsIgnoreCase("all")) {
                        scrit = scrit + new Criteria(Column.getColumn("Profile", "PROFILE_TYPE"), profiletype, QueryConstants.EQUAL).toString();
                    } else {
                        scrit = scrit + new Criteria(Column.getColumn("Profile", "PROFILE_TYPE"), BMPProfileConstant.BSP_EXTENSION_TYPES, QueryConstants.IN).toString();
                    }
                    if (!scrit.isEmpty()) {
                        scrit = scrit + " and ";
                    }
                    // Extension lists also require the published collection status, so profiles
                    // with any other status are left out.
                    scrit = scrit + new Criteria(Column.getColumn("CollectionStatus", "PROFILE_COLLECTION_STATUS"), StatusConstants.PROFILE_PUBLISHED, QueryConstants.EQUAL).toString();
                } else if (viewName.equalsIgnoreCase("BSPAddonlist") || viewName.equalsIgnoreCase("BSPTrashAddonlist")) {
                    if (!scrit.isEmpty()) {
                        scrit = scrit + " and ";
                    }
                    scrit = scrit + new Criteria(Column.getColumn("Profile", "IS_MOVED_TO_TRASH"), trash, QueryConstants.EQUAL).toString();
                    if (!scrit.isEmpty()) {
                        scrit = scrit + " and ";
                    }
                    // Add-on lists use a fixed profile type and add a status filter only when
                    // profile_status is given and is not all. Example: trash=true and
                    // profile_status=all give the trash condition and the type condition joined by
                    // " and ", with no status condition.
                    scrit = scrit + new Criteria(Column.getColumn("Profile", "PROFILE_TYPE"), 64025, QueryConstants.EQUAL).toString();
                    if ((profileStatus != null) && !profileStatus.equalsIgnoreCase("all")) {
                        if (!scrit.isEmpty()) {
                            scrit = scrit + " and ";
                        }
                        scrit = scrit + new Criteria(Column.getColumn("ProfileStatusDefinition", "STATUS_DEF"), profileStatus, QueryConstants.EQUAL).toString();
                    }
                } else if (viewName.equalsIgnoreCase("BSPCompliancelist")) {
                    if (!scrit.isEmpty()) scrit = scrit + " and ";
                    scrit = scrit + new Criteria(Column.getColumn("Profile", "IS_MOVED_TO_TRASH"), trash, QueryConstants.EQUAL).toString();
                    if (!scrit.isEmpty()) {
                        scrit = scrit + " and ";
                    }
                    // Compliance lists match any of three fixed profile types and take no status
                    // filter.
                    scrit = scrit + new Criteria(Column.getColumn("Profile", "PROFILE_TYPE"), new Integer[]{64500, 64501, 64502}, QueryConstants.IN).toString();

                }
            } else {
                // For the listed profile views, PROFILE_REPORT_TYPE picks the profile type filter.
                final String profileReportType = IAMEncoder.encodeSQL(viewCtx.getRequest().getParameter("PROFILE_REPORT_TYPE"));
                if (!scrit.isEmpty()) {
                    scrit = scrit + " and ";
                }
                scrit = scrit + new Criteria(Column.getColumn("Profile", "IS_MOVED_TO_TRASH"), trash, QueryConstants.EQUAL).toString();
                // Each known report type name, compared ignoring case, adds one fixed type
                // condition. A name outside this chain adds no type condition, so only the trash
                // and status conditions apply.
                if ((profileReportType != null) && !profileReportType.equalsIgnoreCase("generalprofile")) {
                    if (profileReportType.equalsIgnoreCase("browserrouter")) {
                        if (!scrit.isEmpty()) {
                            scrit = scrit + " and ";
                        }
                        scrit = scrit + new Criteria(Column.getColumn("Profile", "PROFILE_TYPE"), 64011, QueryConstants.EQUAL).toString();
                    } else if (profileReportType.equalsIgnoreCase("javarulesmanager")) {
                        if (!scrit.isEmpty()) {
                            scrit = scrit + " and ";
                        }
                        scrit = scrit + new Criteria(Column.getColumn("Profile", "PROFILE_TYPE"), 64012, QueryConstants.EQUAL).toString();
                    } else if (profileReportType.equalsIgnoreCase("webisolation")) {
                        if (!scrit.isEmpty()) {
                            scrit = scrit + " and ";
                        }
                        scrit = scrit + new Criteria(Column.getColumn("Profile", "PROFILE_TYPE"), 64050, QueryConstants.EQUAL).toString();
                    } else if (profileReportType.equalsIgnoreCase("threatprevention")) {
                        if (!scrit.isEmpty()) {
                            scrit = scrit + " and ";
                        }
                        scrit = scrit + new Criteria(Column.getColumn("Profile", "PROFILE_TYPE"), 64200, QueryConstants.EQUAL).toString();
                    } else if (profileReportType.equalsIgnoreCase("dataleakagepolicy")) {
                        if (!scrit.isEmpty()) {
                            scrit = scrit + " and ";
                        }
                        scrit = scrit + new Criteria(Column.getColumn("Profile", "PROFILE_TYPE"), 64201, QueryConstants.EQUAL).toString();
                    } else if (profileReportType.equalsIgnoreCase("weblockdown")) {
                        if (!scrit.isEmpty()) {
                            scrit = scrit + " and ";
                        }
                        scrit = scrit + new Criteria(Column.getColumn("Profile", "PROFILE_TYPE"), 64210, QueryConstants.EQUAL).toString();
                    } else if (profileReportType.equalsIgnoreCase("downloadmanager")) {
                        if (!scrit.isEmpty()) {
                            scrit = scrit + " and ";
                        }
                        scrit = scrit + new Criteria(Column.getColumn("Profile", "PROFILE_TYPE"), 64005, QueryConstants.EQUAL).toString();
                    } else if (profileReportType.equalsIgnoreCase("webfilter")) {
                        if (!scrit.isEmpty()) {
                            scrit = scrit + " and ";
                        }
                        scrit = scrit + new Criteria(Column.getColumn("Profile", "PROFILE_TYPE"), 64950, QueryConstants.EQUAL).toString();
                    } else if (profileReportType.equalsIgnoreCase("managedbrowser")) {
                        if (!scrit.isEmpty()) {
                            scrit = scrit + " and ";
                        }
                        scrit = scrit + new Criteria(Column.getColumn("Profile", "PROFILE_TYPE"), 64960, QueryConstants.EQUAL).toString();
                    }
                } else {
                    if (!scrit.isEmpty()) {
                        scrit = scrit + " and ";
                    }
                    // A missing report type or generalprofile selects every type in
                    // BROWSER_CUSTOMIZATION through an IN condition.
                    scrit = scrit + new Criteria(Column.getColumn("Profile", "PROFILE_TYPE"), BMPProfileConstant.BROWSER_CUSTOMIZATION, QueryConstants.IN).toString();
                }
                // The status filter applies to every report type on this path, on top of the trash
                // and type conditions.
                if ((profileStatus != null) && !profileStatus.equalsIgnoreCase("all")) {
                    if (!scrit.isEmpty()) {
                        scrit = scrit + " and ";
                    }
                    scrit = scrit + new Criteria(Column.getColumn("ProfileStatusDefinition", "STATUS_DEF"), profileStatus, QueryConstants.EQUAL).toString();
                }
            }
        
        } else{
            if(variableName.equals("MSPJOIN")) {
                String mspJoin = "";
                // MSPJOIN returns directly, so outside MSP mode it yields an empty string rather
                // than the (1=1) applied at the end.
                if(CustomerInfoUtil.getInstance().isMSP()) {
                    mspJoin = " INNER JOIN LoginUserCustomerMapping ON LoginUserCustomerMapping.CUSTOMER_ID=CustomerInfo.CUSTOMER_ID ";
                }
                return mspJoin;
            }    
            else if(variableName.equals("CUSTOMERCRITERIA")) {
                try {
                    final Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
                    // The condition always limits rows to the current customer. In MSP mode it
                    // also requires the logged-in user's id in LoginUserCustomerMapping, the table
                    // that MSPJOIN adds in that mode.
                    Criteria customerInfoCriteria = new Criteria(Column.getColumn("CustomerInfo", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
                    if(CustomerInfoUtil.getInstance().isMSP()) {
                        final Long userId = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
                        final Criteria userIdCriteria = new Criteria(Column.getColumn("LoginUserCustomerMapping", "DC_USER_ID"), userId, QueryConstants.EQUAL);
                        customerInfoCriteria = customerInfoCriteria.and(userIdCriteria);
                    }
                    scrit = customerInfoCriteria.toString();
                }
                catch (final Exception ex) {
                    // On failure the parent's value is kept and the error is logged at SEVERE
                    // under this class's name.
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, " ** MSP Customer Join/ Criteria Issue ** ", ex);
                }
            }
            else if(variableName.equals("PROFILETOCUSTOMER_CRITERIA")) {
                    // This branch and the next have no try block, so an exception from the
                    // customer lookup propagates to the caller.
                    final Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
                    scrit = new Criteria(Column.getColumn("ProfileToCustomerRel", "CUSTOMER_ID"),customerId,QueryConstants.EQUAL).toString();
            }
            else if(variableName.equals("RESOURCE_CUSTOMER_CRITERIA")) {
                    final Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
                    scrit = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"),customerId,QueryConstants.EQUAL).toString();
            }
            
            else if(variableName.equals("USERCRITERIA")){
                try {
                    // Returns the resource access condition directly. If it throws, the parent's
                    // value goes on to the empty check below.
                    return RBCAUtil.getInstance().getResourceCriteria();
                } catch (final Exception e) {
                    Logger.getLogger("BMPInventoryLogger").log(Level.SEVERE,"Exception occured in usercriteria",e);
                }
            }
            else if(variableName.equals("USERJOIN")){
    try {
        // Same join as RESOURCEMAPJOIN, but a failure returns (1=2) at once instead of the
        // parent's value.
        return RBCAUtil.getInstance().getResourceJoin("ManagedResourceBsp", "MANAGED_RESOURCE_ID");
    } catch (final Exception e) {
        Logger.getLogger("BMPConfigurationLogger").log(Level.SEVERE, "exception in usermapping", e);
        return "(1=2)";
        }
    }
        }
        // An empty value becomes (1=1), which every row satisfies, so a branch that added nothing
        // still yields a valid condition.
        if (scrit.isEmpty()) {
            scrit = "(1=1)";
        }
            return scrit;
     }
}

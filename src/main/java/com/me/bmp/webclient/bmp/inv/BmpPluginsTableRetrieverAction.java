/*
 * Returns SQL text for named template variables of a plugin view. USERJOIN and USERCRITERIA come
 * from RBCAUtil, with a never-true condition if that fails. SCRITERIA extends the superclass value
 * with request filters joined by " and ". Four customer variables replace the value with a
 * customer-id condition on one table. Any value that ends up empty becomes "(1=1)", so the
 * template always receives a usable condition.
 */
package com.me.bmp.webclient.bmp.inv;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.iam.xss.IAMEncoder;
import com.me.bmp.server.rbca.RBCAUtil;
import com.me.bmp.util.BMPCriteria;
import com.me.bmp.webclient.viewcontroller.BSPEmberSqlViewController;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

@Deprecated
public class BmpPluginsTableRetrieverAction extends BSPEmberSqlViewController {

    @Override
    public String getVariableValue(final ViewContext viewCtx, final String variableName) {
        String scrit = super.getVariableValue(viewCtx, variableName);
        if (variableName.equals("USERJOIN")) {
            try {
                return RBCAUtil.getInstance().getResourceJoin("Resource", "RESOURCE_ID");
            }
            catch (Exception e) {
                Logger.getLogger("BMPConfigurationLogger").log(Level.SEVERE, "exception in user critera", e);
                // Falling back to a condition that is never true returns no rows instead of
                // unfiltered rows.
                return " (1=2) ";
            }
        }
        if (variableName.equals("USERCRITERIA")) {
            try {
                return RBCAUtil.getInstance().getResourceCriteria();
            }
            catch (Exception e) {
                Logger.getLogger("BMPConfigurationLogger").log(Level.SEVERE, "exception in user critera", e);
                return " (1=2) ";
            }
        }
        if (variableName.equals("SCRITERIA")) {
            // status, browser_type and plugin_type pass through IAMEncoder.encodeSQL. resource_id
            // and plugin_id reach the criteria only through Long.valueOf.
            final String status = IAMEncoder.encodeSQL(viewCtx.getRequest().getParameter("individual_plugins_status"));
            final String resource_id = viewCtx.getRequest().getParameter("resource_id");
            final String browser_type = IAMEncoder.encodeSQL(viewCtx.getRequest().getParameter("browser_type"));
            final String plugin_id = viewCtx.getRequest().getParameter("plugin_id");
            final String plugin_type = IAMEncoder.encodeSQL(viewCtx.getRequest().getParameter("plugin_type"));
            // Each filter adds " and " only when scrit already holds text. For example, an empty
            // superclass value with resource_id=5 and plugin_id=7 yields "<resource criterion> and
            // <plugin criterion>".
            if (resource_id != null && !resource_id.isEmpty()) {
                if (!scrit.isEmpty()) {
                    scrit += " and ";
                }
                // Long.valueOf throws NumberFormatException for a non-numeric resource_id, and it
                // is not caught in this method.
                final Criteria cr = new Criteria(new Column("Resource", "RESOURCE_ID"), Long.valueOf(resource_id), QueryConstants.EQUAL);
                scrit += cr.toString();
            }
            // A null or "all" browser_type adds nothing. Any other value is parsed as a number
            // because it is compared to BROWSER_ID.
            if (browser_type != null && !browser_type.equalsIgnoreCase("all")) {
                if (!scrit.isEmpty()) {
                    scrit += " and ";
                }
                final Criteria cr = new Criteria(new Column("Browsers", "BROWSER_ID"), Long.valueOf(browser_type), QueryConstants.EQUAL);
                scrit += cr.toString();
            }
            // Any non-null plugin_id is parsed as a number, with no "all" or empty-string check.
            if (plugin_id != null) {
                if (!scrit.isEmpty()) {
                    scrit += " and ";
                }
                final Criteria cr = new Criteria(new Column("PluginVersionGroups", "PLUGIN_VERSION_GROUP_ID"), Long.valueOf(plugin_id), QueryConstants.EQUAL);
                scrit += cr.toString();
            }
            if (plugin_type != null && !plugin_type.equalsIgnoreCase("all")) {
                if (!scrit.isEmpty()) {
                    scrit += " and ";
                }
                final Criteria cr = new Criteria(new Column("ResourceToPluginRel", "SIGNATURE"), plugin_type, QueryConstants.EQUAL);
                scrit += cr.toString();
            }
            // Only an enabled or disabled status adds a condition; any other status adds nothing.
            if (status != null && !status.equalsIgnoreCase("all")) {
                // The trimmed text is used only for this check. The criterion below compares
                // STATUS with status as received.
                if (status.trim().equalsIgnoreCase("enabled") || status.trim().equalsIgnoreCase("disabled")) {
                    if (!scrit.isEmpty()) {
                        scrit += " and ";
                    }
                    final Criteria cr = new Criteria(new Column("ResourceToBrowserPluginRel", "STATUS"), status, QueryConstants.EQUAL);
                    scrit += cr.toString();
                }
            }
            // Only the PluginsInstalledDetails view restricts the rows to managed criteria.
            if (viewCtx.getUniqueId().equals("PluginsInstalledDetails")) {
                if (!scrit.isEmpty()) {
                    scrit += " and ";
                }
                scrit += BMPCriteria.getManagedCriteria().toString();
            }
        }
        else if (variableName.equals("PLUGINDETAILS_CUSTOMER_CRITERIA")) {
            // This and the three branches below discard the superclass value and return only a
            // customer-id condition on their own table.
            final Criteria cr = new Criteria(Column.getColumn("PluginDetails", "CUSTOMER_ID"), CustomerInfoUtil.getInstance().getCustomerId(), QueryConstants.EQUAL);
            scrit = cr.toString();
        }
        else if (variableName.equals("RESOURCE_CUSTOMER_CRITERIA")) {
            final Criteria cr = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), CustomerInfoUtil.getInstance().getCustomerId(), QueryConstants.EQUAL);
            scrit = cr.toString();
        }
        else if (variableName.equals("CUSTOMER_CRITERIA")) {
            final Criteria cr = new Criteria(Column.getColumn("CustomerInfo", "CUSTOMER_ID"), CustomerInfoUtil.getInstance().getCustomerId(), QueryConstants.EQUAL);
            scrit = cr.toString();
        }
        else if (variableName.equals("INSTALLEDBROWSERS_CUSTOMER_CRITERIA")) {
            final Criteria cr = new Criteria(Column.getColumn("InstalledBrowsers", "CUSTOMER_ID"), CustomerInfoUtil.getInstance().getCustomerId(), QueryConstants.EQUAL);
            scrit = cr.toString();
        }
        // An empty value becomes a condition that matches every row, so the generated SQL stays
        // valid.
        if (scrit.isEmpty()) {
            scrit = "(1=1)";
        }
        return scrit;
    }
}

/*
 * Turns IELockdownPayload rows into an IELockDownPayload that carries eighteen optional Integer
 * settings, seven of them per-tab flags. For each row it reads every column, builds a new payload
 * and copies only the non-null values. It then builds the content and sets the UUID from
 * CONFIG_DATA_ITEM_ID. The payload from the last row is returned, or null when the table is empty,
 * and exceptions leave the method unchanged.
 */
package com.me.bmp.server.transform.internetexplorer;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.server.payload.CommonPayload;
import com.me.bmp.server.payload.internetexplorer.IELockDownPayload;

import java.util.Iterator;

import org.json.JSONException;

public class DO2IELockDownPayload
{
    public CommonPayload createPayload(DataObject dataObject) throws DataAccessException, JSONException
    {
        IELockDownPayload ieLockDownPayload = null;
        try
        {
            // Rows come from the table named IELockdownPayload, spelled with a lowercase d, unlike
            // the payload class name.
            final Iterator<Row> configDataItemIterator = dataObject
                    .getRows("IELockdownPayload");
            while (configDataItemIterator.hasNext())
            {
                final Row configDataItemRow = configDataItemIterator.next();
                final Long configDataItem = (Long) configDataItemRow.get("CONFIG_DATA_ITEM_ID");
                // All eighteen columns are read before the row's payload exists. A column holding
                // a non-Integer value throws ClassCastException here, before anything for this row
                // is built.
                Integer generalTab = (Integer) configDataItemRow.get("GENERAL_TAB");
                Integer securityTab=(Integer) configDataItemRow.get("SECURITY_TAB");
                Integer contentTab=(Integer) configDataItemRow.get("CONTENT_TAB");
                Integer connectionsTab=(Integer) configDataItemRow.get("CONNECTIONS_TAB");
                Integer programsTab=(Integer) configDataItemRow.get("PROGRAMS_TAB");
                Integer privacyTab=(Integer) configDataItemRow.get("PRIVACY_TAB");
                Integer advancedTab=(Integer) configDataItemRow.get("ADVANCED_TAB");
                Integer noPrinting=(Integer) configDataItemRow.get("NO_PRINTING");
                Integer disableRIED=(Integer) configDataItemRow.get("DISABLE_RIED");
                Integer disabled=(Integer) configDataItemRow.get("DISABLED");
                Integer enablePvtBrowsing=(Integer) configDataItemRow.get("ENABLE_IN_PRIVATE_BROWSING");
                Integer commandBarEnabled=(Integer) configDataItemRow.get("COMMAND_BAR_ENABLED");
                Integer statusBarWeb=(Integer) configDataItemRow.get("STATUS_BAR_WEB");
                Integer locked=(Integer) configDataItemRow.get("LOCKED");
                Integer proxy=(Integer) configDataItemRow.get("PROXY");
                Integer autoConfig=(Integer) configDataItemRow.get("AUTO_CONFIG");
                Integer connectionSettings=(Integer) configDataItemRow.get("CONNECTION_SETTINGS");
                Integer alwaysShowMenu=(Integer) configDataItemRow.get("ALWAYS_SHOW_MENUS");
                // A new payload for each row discards the one from any earlier row, so with
                // several rows only the last one reaches the caller.
                ieLockDownPayload = new IELockDownPayload(
                        "1.0",
                        "bmp.ielockdownpayload", "IE LockDown Policy");
                // The seven tab flags come first. A null tab column leaves that tab unset by this
                // code rather than forcing a value.
                if (generalTab != null)
                {
                    ieLockDownPayload.setGeneralTab(generalTab);
                }
                if (securityTab != null)
                {
                 ieLockDownPayload.setSecurityTab(securityTab);
                }
                if (contentTab != null)
                {
                 ieLockDownPayload.setContentTab(contentTab);
                }
                if (connectionsTab != null)
                {
                 ieLockDownPayload.setConnectionsTab(connectionsTab);
                }
                if (programsTab != null)
                {
                 ieLockDownPayload.setProgramsTab(programsTab);
                }
                if (privacyTab != null)
                {
                 ieLockDownPayload.setPrivacyTab(privacyTab);
                }
                if (advancedTab != null)
                {
                 ieLockDownPayload.setAdvancedTab(advancedTab);
                }
                // The next checks follow the same pattern for the printing, RIED, disabled and
                // private-browsing flags. ENABLE_IN_PRIVATE_BROWSING goes to
                // setEnableInPrivateBrowsing.
                if (noPrinting != null)
                {
                 ieLockDownPayload.setNoPrinting(noPrinting);
                }
                if (disableRIED != null)
                {
                 ieLockDownPayload.setDisableRIED(disableRIED);
                }
                if (disabled!= null)
                {
                 ieLockDownPayload.setDisabled(disabled);
                }
                if (enablePvtBrowsing != null)
                {
                 ieLockDownPayload.setEnableInPrivateBrowsing(enablePvtBrowsing);
                }
                if (commandBarEnabled != null)
                {
                 ieLockDownPayload.setCommandBarEnabled(commandBarEnabled);
                }
                if (statusBarWeb != null)
                {
                 ieLockDownPayload.setStatusBarWeb(statusBarWeb);
                }
                if (locked!= null)
                {
                 ieLockDownPayload.setLocked(locked);
                }
                // PROXY, AUTO_CONFIG and CONNECTION_SETTINGS are applied independently, so a row
                // may set any subset of them. For example, it can set proxy only and leave the
                // other two null.
                if (proxy!= null)
                {
                 ieLockDownPayload.setProxy(proxy);
                }
                if (autoConfig!= null)
                {
                 ieLockDownPayload.setAutoconfig(autoConfig);
                }
                if (connectionSettings!= null)
                {
                 ieLockDownPayload.setConnectionSettings(connectionSettings);
                }
                // ALWAYS_SHOW_MENUS maps to setAlwaysShowMenus and is the last optional setting
                // applied before the content is built.
                if (alwaysShowMenu!= null)
                {
                    ieLockDownPayload.setAlwaysShowMenus(alwaysShowMenu);
                }
                // setPayloadContent runs once per row, after every non-null value has been
                // applied, and the UUID is set afterwards from CONFIG_DATA_ITEM_ID.
                ieLockDownPayload.setPayloadContent();
                ieLockDownPayload.setPayloadUUID(configDataItem);
            }
        }
        catch (Exception e)
        {
            throw e;
        }
        return ieLockDownPayload;
  }
}

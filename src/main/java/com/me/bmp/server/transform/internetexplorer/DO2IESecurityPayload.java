/*
 * Turns IESecurityPayload rows into an IESecurityPayload that carries twenty-three optional
 * Integer settings. For each row it reads every column, creates a new payload and applies only the
 * values that are not null. It then builds the content and sets the UUID from CONFIG_DATA_ITEM_ID.
 * The last row's payload is returned, or null when the table has no rows, and any exception leaves
 * the method unchanged.
 */
package com.me.bmp.server.transform.internetexplorer;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.server.payload.CommonPayload;
import com.me.bmp.server.payload.internetexplorer.IESecurityPayload;

import java.util.Iterator;

import org.json.JSONException;

public class DO2IESecurityPayload
{
    public CommonPayload createPayload(DataObject dataObject) throws DataAccessException, JSONException
    {
        IESecurityPayload ieSecuritypayload = null;
        try
        {
            final Iterator<Row> configDataItemIterator = dataObject.getRows("IESecurityPayload");
            while (configDataItemIterator.hasNext())
            {
                final Row configDataItemRow = configDataItemIterator.next();
                // CONFIG_DATA_ITEM_ID is cast to Long and every other column to Integer. A
                // mismatched type throws ClassCastException before the row's payload is created.
                final Long configDataItem = (Long) configDataItemRow.get("CONFIG_DATA_ITEM_ID");
                Integer preventOverride = (Integer) configDataItemRow.get("PREVENT_OVERRIDE");
                Integer enabled=(Integer) configDataItemRow.get("ENABLED");
                Integer enableAutoUpgrade=(Integer) configDataItemRow.get("ENABLE_AUTO_UPGRADE");
                Integer consistentMimeHandling=(Integer) configDataItemRow.get("CONSISTENT_MIME_HANDLING");
                Integer protecFromZoneElevation=(Integer) configDataItemRow.get("PROTECTION_FROM_ZONE_ELEVATION");
                Integer restrictFileDownload=(Integer) configDataItemRow.get("RESTRICT_FILE_DOWNLOAD");
                Integer preventIgnoreCertError=(Integer) configDataItemRow.get("PREVENT_IGNORING_CERTIFICATE_ERRORS");
                Integer warnOnBadCert=(Integer) configDataItemRow.get("WARN_ON_BAD_CERT_RECVING");
                Integer certRevocation=(Integer) configDataItemRow.get("CERTIFICATE_REVOCATION");
                Integer secureProtocols=(Integer) configDataItemRow.get("SECURE_PROTOCOLS");
                Integer autoSearch=(Integer) configDataItemRow.get("AUTO_SEARCH");
                Integer disableSecurityCheck=(Integer) configDataItemRow.get("DISABLE_SECURITY_SETTINGS_CHECK");
                // ENABLED_SCOPES, UPDATE_CHECK_PAGE and UPDATE_CHECK_INTERVAL are read as plain
                // Integers, just like the flags. This code applies no range check to them, so any
                // stored value, including zero or a negative number, is forwarded as it is.
                Integer enabledScopes=(Integer) configDataItemRow.get("ENABLED_SCOPES");
                Integer updateCheckPages=(Integer) configDataItemRow.get("UPDATE_CHECK_PAGE");
                Integer updateCheckInterval=(Integer) configDataItemRow.get("UPDATE_CHECK_INTERVAL");
                Integer noUpdateCheck=(Integer) configDataItemRow.get("NO_UPDATE_CHECK");
                Integer runInvalidSignatures=(Integer) configDataItemRow.get("RUN_INVALID_SIGNATURES");
                Integer checkExeSignatures=(Integer) configDataItemRow.get("CHECK_EXE_SIGNATURES");
                Integer disableCachingSSLPages=(Integer) configDataItemRow.get("DISABLE_CACHING_OF_SSLPAGES");
                Integer persistent=(Integer) configDataItemRow.get("PERSISTENT");
                Integer enableHttp1_1=(Integer) configDataItemRow.get("ENABLEHTTP1_1");
                Integer proxyHttp1_1=(Integer) configDataItemRow.get("PROXYHTTP1_1");
                Integer proxySettingsPerUser=(Integer) configDataItemRow.get("PROXY_SETTINGS_PER_USER");
                // The payload is recreated for every row, so values from an earlier row never
                // carry into a later one. With two rows, only the second row's settings are
                // returned.
                ieSecuritypayload = new IESecurityPayload("1.0", "bmp.iesecuritypayload", "IE Security Policy");
                // Each check below forwards its value only when the column is not null. A null
                // column means the setter is never called, which is not the same as calling it
                // with zero.
                if(preventOverride!= null)
                {
                    ieSecuritypayload.setPreventOverride(preventOverride);
                }
                if(enabled!= null)
                {
                    ieSecuritypayload.setEnabled(enabled);
                }
                if(enableAutoUpgrade!= null)
                {
                    ieSecuritypayload.setEnableAutoUpgrade(enableAutoUpgrade);
                }
                if(consistentMimeHandling!= null)
                {
                    ieSecuritypayload.setConsistentMimeHandling(consistentMimeHandling);
                }
                if(protecFromZoneElevation!= null)
                {
                    ieSecuritypayload.setProtectionFromZoneElevation(protecFromZoneElevation);
                }
                // Some setter names differ from their columns. RESTRICT_FILE_DOWNLOAD goes to
                // setRestrictFileForDownload, and PREVENT_IGNORING_CERTIFICATE_ERRORS goes to
                // setPreventIgnoreCertErrors.
                if(restrictFileDownload!= null)
                {
                    ieSecuritypayload.setRestrictFileForDownload(restrictFileDownload);
                }
                if(preventIgnoreCertError!= null)
                {
                    ieSecuritypayload.setPreventIgnoreCertErrors(preventIgnoreCertError);
                }
                if(warnOnBadCert!= null)
                {
                    ieSecuritypayload.setWarnOnBadCertRecving(warnOnBadCert);
                }
                if(certRevocation!= null)
                {
                    ieSecuritypayload.setCertificateRevocation(certRevocation);
                }
                // SECURE_PROTOCOLS and CERTIFICATE_REVOCATION are each forwarded as a single
                // Integer, and this code neither combines nor splits them.
                if(secureProtocols!= null)
                {
                    ieSecuritypayload.setSecureProtocols(secureProtocols);
                }
                if(autoSearch!= null)
                {
                    ieSecuritypayload.setAutoSearch(autoSearch);
                }
                // DISABLE_SECURITY_SETTINGS_CHECK maps to setDisableSecuritySettingsCheck, and
                // UPDATE_CHECK_PAGE maps to setUpdateCheckPage.
                if(disableSecurityCheck!= null)
                {
                    ieSecuritypayload.setDisableSecuritySettingsCheck(disableSecurityCheck);
                }
                if(enabledScopes!= null)
                {
                    ieSecuritypayload.setEnabledScopes(enabledScopes);
                }
                if(updateCheckPages!= null)
                {
                    ieSecuritypayload.setUpdateCheckPage(updateCheckPages);
                }
                if(updateCheckInterval!= null)
                {
                    ieSecuritypayload.setUpdateCheckInterval(updateCheckInterval);
                }
                if(noUpdateCheck!= null)
                {
                    ieSecuritypayload.setNoUpdateCheck(noUpdateCheck);
                }
                // The two signature settings are independent. For example, a row can set
                // CHECK_EXE_SIGNATURES while leaving RUN_INVALID_SIGNATURES null.
                if(runInvalidSignatures!= null)
                {
                    ieSecuritypayload.setRunInvalidSignatures(runInvalidSignatures);
                }
                if(checkExeSignatures!= null)
                {
                    ieSecuritypayload.setCheckExeSignatures(checkExeSignatures);
                }
                // DISABLE_CACHING_OF_SSLPAGES maps to setDisableCachingOfSSLPages, and PERSISTENT
                // maps to setPersistent.
                if(disableCachingSSLPages!= null)
                {
                    ieSecuritypayload.setDisableCachingOfSSLPages(disableCachingSSLPages);
                }
                if(persistent!= null)
                {
                    ieSecuritypayload.setPersistent(persistent);
                }
                // ENABLEHTTP1_1 and PROXYHTTP1_1 map to setEnableHttp1_1 and setProxyHttp1_1.
                // PROXY_SETTINGS_PER_USER is the last optional setting applied.
                if(enableHttp1_1!= null)
                {
                    ieSecuritypayload.setEnableHttp1_1(enableHttp1_1);
                }
                if(proxyHttp1_1!= null)
                {
                    ieSecuritypayload.setProxyHttp1_1(proxyHttp1_1);
                }
                if(proxySettingsPerUser!= null)
                {
                    ieSecuritypayload.setProxySettingsPerUser(proxySettingsPerUser);
                }
                // The content is built only after all twenty-three optional checks have run for
                // this row, and the UUID is set last.
                ieSecuritypayload.setPayloadContent();
                ieSecuritypayload.setPayloadUUID(configDataItem);
            }
        }
        catch (Exception e)
        {
            throw e;
        }
        // This is null only when the loop body never ran, since exceptions are rethrown rather
        // than causing an early return.
        return ieSecuritypayload;
    }
}

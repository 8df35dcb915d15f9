/*
 * Builds a URLFilterPayload from the URLFilter rows of the given DataObject. For each row it reads
 * the columns and creates a new payload. It copies the non-null optional texts and the five
 * protection flags into the payload, then sets its content and UUID. Only the last row's payload
 * is returned, and the result is null when there are no rows.
 */
package com.me.bmp.server.transform.urlfilter;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.server.payload.CommonPayload;
import com.me.bmp.server.payload.urlfilter.URLFilterPayload;

import java.util.Iterator;

import org.json.JSONException;

public class DO2UrlFilterPayloadHandler {

	public CommonPayload createPayload(final DataObject dataObject) throws DataAccessException, JSONException
	{	
		URLFilterPayload payload = null;
		final Iterator iterator = dataObject.getRows("URLFilter");
		while(iterator.hasNext())
		{
			final Row row = (Row) iterator.next();
			
			final Long configdataItem = (Long) row.get("CONFIG_DATA_ITEM_ID");
			final String custom_message = (String) row.get("CUSTOM_MESSAGE");
			final String custom_mail = (String) row.get("CUSTOM_MAIL_ID");
			final String custom_logo_path = (String) row.get("CUSTOM_LOGO_PATH");
			final String custom_url = (String) row.get("CUSTOM_URL");
			// The six int reads from here through WHITELISTED unbox an Integer, so a null in any
			// of those columns throws a NullPointerException.
			final int block_malicious_site = (Integer) row.get("BLOCK_MALICIOUS_SITE");
			final int ssl_cert_protection = (Integer) row.get("SSL_CERT_PROTECTION");
			final int restrict_cert_override_error = (Integer) row.get("RESTRICT_CERT_OVERRIDE_ERROR");
			final int block_other_sites_to_injectcode = (Integer) row.get("BLOCK_OTHER_SITES_TO_INJECTCODE");
			final int block_websites_with_ads = (Integer) row.get("BLOCK_WEBSITES_WITH_ADS");
			final int whitelist = (Integer) row.get("WHITELISTED");
			
			payload = new URLFilterPayload("1.0", "bmp.urlfilter", "URL Filter");
			payload.createPolicyFilter();
			
			if(configdataItem!=null){
				payload.setFilterData(configdataItem, whitelist);
			}	
			// A WHITELISTED value of -1 skips setWhiteListed, although the value has already been
			// passed to setFilterData above when CONFIG_DATA_ITEM_ID is set.
			if(whitelist!=-1){
				payload.setWhiteListed(whitelist);
			}
			if(custom_message!=null){
				payload.setCustomMessage(custom_message);
			}
			if(custom_mail!=null){
				payload.setCustomMailID(custom_mail);
			}
			if(custom_logo_path!=null){
				payload.setCustomLogo(custom_logo_path);
			}
			if(custom_url!=null){
				payload.setCustomUrl(custom_url);
			}
			// Unlike the text fields, these flags are set on every payload with no null or
			// sentinel check.
			payload.setSSLCertProtection(ssl_cert_protection);
			payload.setBlockOtherSitesToInjectCode(block_other_sites_to_injectcode);
			payload.setBlockWebsiteWithAds(block_websites_with_ads);
			payload.setMaliciousSiteDisable(block_malicious_site);
			payload.setRestrictCertToOverride(restrict_cert_override_error);
			payload.setPayloadContent();
			payload.setPayloadUUID(configdataItem);

		}

		return payload;
	}
}

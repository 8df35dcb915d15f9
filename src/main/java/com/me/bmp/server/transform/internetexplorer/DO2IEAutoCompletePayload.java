/*
 * Turns IEAutoCompleteConfiguration rows into an IEAutoCompletePayload with three optional Integer
 * restrictions covering web address, form and form password suggestions. A new payload is built
 * for each row, so the last row wins and an empty table yields null. Exceptions are rethrown
 * unchanged.
 */
package com.me.bmp.server.transform.internetexplorer;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.server.payload.CommonPayload;
import com.me.bmp.server.payload.internetexplorer.IEAutoCompletePayload;

import java.util.Iterator;

import org.json.JSONException;

public class DO2IEAutoCompletePayload
{
    public CommonPayload createPayload(DataObject dataObject) throws DataAccessException, JSONException
    {
        IEAutoCompletePayload ieAutoCompletepayload = null;
        try
        {
            final Iterator<Row> configDataItemIterator = dataObject.getRows("IEAutoCompleteConfiguration");
            while (configDataItemIterator.hasNext())
            {
                final Row configDataItemRow = configDataItemIterator.next();
                final Long configDataItem = (Long) configDataItemRow.get("CONFIG_DATA_ITEM_ID");
                // The columns are read in the order web, password, form, but applied in the order
                // web, form, password. Each one is applied only when it is not null.
                Integer restrict_web_address_suggest = (Integer) configDataItemRow.get("RESTRICT_WEB_ADDRESS_SUGGEST");
                Integer restrict_form_suggest_pw=(Integer) configDataItemRow.get("RESTRICT_FORM_SUGGEST_PW");
                Integer restrict_form_suggest=(Integer) configDataItemRow.get("RESTRICT_FORM_SUGGEST");
                ieAutoCompletepayload = new IEAutoCompletePayload("1.0", "bmp.ieautocompletepayload","IE AutoComplete Policy");
                if(restrict_web_address_suggest!= null)
                {
                    ieAutoCompletepayload.setRestrictWebSuggest(restrict_web_address_suggest);
                }
                if(restrict_form_suggest!=null)
                {
                    ieAutoCompletepayload.setRestrictFormSuggest(restrict_form_suggest);
                }
                if(restrict_form_suggest_pw!=null)
                {
                    ieAutoCompletepayload.setRestrictFormSuggestPW(restrict_form_suggest_pw);
                }
                // This runs after the three optional setters for the row, and the UUID from
                // CONFIG_DATA_ITEM_ID is set last.
                ieAutoCompletepayload.setPayloadContent();
                ieAutoCompletepayload.setPayloadUUID(configDataItem);
            }
        }
        catch (Exception e)
        {
            throw e;
        }
        // This is null when IEAutoCompleteConfiguration has no rows, because the payload is only
        // created inside the loop.
        return ieAutoCompletepayload;
  }  
}

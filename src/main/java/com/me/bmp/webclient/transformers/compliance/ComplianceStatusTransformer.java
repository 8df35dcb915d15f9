/*
 * Turns a compliant count and its paired non-compliant count into a compliance percentage for a
 * table cell. The compliant count is the cell's own value, and the non-compliant count is read
 * from an associated column. The result is either written as display text or, for render type 4,
 * attached as a JSON payload holding both the number and its formatted string.
 */
package com.me.bmp.webclient.transformers.compliance;

import com.adventnet.client.components.web.TransformerContext;
import com.me.devicemanagement.framework.webclient.authorization.RolecheckerTransformer;

import java.util.HashMap;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ComplianceStatusTransformer extends RolecheckerTransformer
{
    public Logger logger = Logger.getLogger("BMPConfigurationLogger");
    @Override
    public void renderCell(final TransformerContext tableContext) throws Exception 
    {
        super.renderCell(tableContext);
        final HashMap<String, Object> columnProperties = tableContext.getRenderedAttributes();
        final String columnAlias = tableContext.getPropertyName();
        // A missing count, such as for a policy with no data yet, counts as 0.
        final Long propsValue = Long.parseLong(Objects.toString(tableContext.getPropertyValue(), "0"));
        // A non-numeric value in either column makes parseLong throw, and with no catch here the
        // exception leaves renderCell.
        final Long noncompliantcount = Long.parseLong(Objects.toString(tableContext.getAssociatedPropertyValue("non-complaintcount"), "0"));
        final Float compliantcount = propsValue.floatValue();
        final Float ncompliantcount = noncompliantcount.floatValue();
        final Float totalCount = compliantcount+ncompliantcount;
        // A zero total leaves the cell untouched, which keeps 0 / 0 from producing NaN.
        if (propsValue != null && totalCount != 0) 
        {
            logger.log(Level.FINE,"propsValue value and columnAlias value is {0},{1} ", new Object[]{propsValue.toString(), columnAlias});
            // Example: 3 compliant and 1 non-compliant give 3 / 4 * 100 = 75.0, shown as "75.00
            // %".
            final Float statuspercentage=(compliantcount/totalCount)*100;
            final JSONObject json = new JSONObject();
            json.put("statuspercentage", statuspercentage);
            json.put("securityPerStr", String.format("%.2f", json.getDouble("statuspercentage")) + " %");
             int reportType = tableContext.getViewContext().getRenderType();
            // Render type 4 gets the JSON payload; every other type gets plain text
            if (reportType != 4) 
            {
                columnProperties.put("VALUE",String.format("%.2f", json.getDouble("statuspercentage")) + " %");
            } 
            else 
            {
                columnProperties.put("PAYLOAD", json);
            }
        }
    }
}

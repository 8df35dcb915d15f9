/*
 * Formats a byte count from a table cell as readable text in Bytes, KB, MB, GB or TB, using 1024
 * as the step between units, and stores it as the cell's VALUE. A null value leaves VALUE unset,
 * and a failure is logged.
 */
package com.me.bmp.webclient.transformers.downloads;

import com.adventnet.client.components.web.TransformerContext;
import com.me.devicemanagement.framework.webclient.authorization.RolecheckerTransformer;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FileSizeTransformer extends RolecheckerTransformer {

    public Logger logger = Logger.getLogger(FileSizeTransformer.class.getName());

    @Override
    public void renderCell(TransformerContext tc) {
        try {
            super.renderCell(tc);
            HashMap columnProperties = tc.getRenderedAttributes();
            Object propsValue = tc.getPropertyValue();
            if (propsValue != null) {
                double k = 1024;
                // g is 1024 squared, so k * g is 1024 cubed (one GB) and g * g is 1024 to the
                // fourth power (one TB).
                double g = (1024 * 1024);

                // The value must be a Long; any other type throws ClassCastException, which the
                // catch logs.
                Long value = (Long) propsValue;
                String size = "";
                double kb = value / k;
                double mb = kb / k;
                double gb = mb / k;
                double tb = gb / k;
                // Example: 1536 is at least 1024 and under 1024 squared, so it takes the KB branch
                // with kb = 1.5 and the text "1.50 KB". A negative value also lands in this first
                // branch.
                if (value < k) {
                    size = value + " Bytes";
                } else if (value >= k && value < (k * k)) {
                    size = String.format("%.2f", kb) + " KB";
                } else if (value >= (k * k) && value < (k * g)) {
                    size = String.format("%.2f", mb) + " MB";
                } else if (value >= (k * g) && value < (g * g)) {
                    size = String.format("%.2f", gb) + " GB";
                } else if (value >= 0) {
                    size = String.format("%.2f", tb) + " TB";
                }
                columnProperties.put("VALUE", size);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while render cell....", e);
        }
    }
}

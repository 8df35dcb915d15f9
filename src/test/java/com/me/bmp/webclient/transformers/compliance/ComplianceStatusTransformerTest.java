/*
 * Runs ComplianceStatusTransformer.renderCell on one row of the compliance-dashboard-view and
 * checks the rendered attributes it leaves. With render type 4, the expected output is a JSON
 * PAYLOAD holding the compliant percentage, with VALUE set to the raw compliant count. With render
 * type 1, the expected output is the formatted percentage as VALUE and no PAYLOAD.
 */
package com.me.bmp.webclient.transformers.compliance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

public class ComplianceStatusTransformerTest {

    private static TransformerContext render(int renderType) throws Exception {
        // With 3 compliant and 1 non-compliant, the percentage is 3 / (3 + 1) = 75%. The keys must
        // be spelled exactly as the transformer reads them, including "non-complaintcount".
        return render(renderType, Map.of("compliantcount", 3L, "non-complaintcount", 1L));
    }

    private static TransformerContext render(int renderType, Map<String, Object> row) throws Exception {
        // The cell's property is compliantcount, so that row value is the cell's own value; the
        // other count is an associated value of the same row.
        TransformerContext tc = new TransformerContext(new ViewContext("compliance-dashboard-view", Map.of(), null, renderType),
                "compliantcount", row);
        // renderCell returns nothing and writes its results into tc, so the context is returned
        // for the assertions to read.
        new ComplianceStatusTransformer().renderCell(tc);
        return tc;
    }

    @Test
    public void jsonClientGetsThePercentageAsPayload() throws Exception {
        TransformerContext tc = render(4);
        JSONObject payload = (JSONObject) tc.getRenderedAttributes().get("PAYLOAD");
        // The percentage is compared as a double, so the 0.001 tolerance absorbs rounding.
        assertEquals(75.0, payload.getDouble("statuspercentage"), 0.001);
        // The expected text form has two decimals, then a space and a percent sign.
        assertEquals("75.00 %", payload.getString("securityPerStr"));
        // The JSON client still receives the unformatted compliant count as the cell value.
        assertEquals(3L, tc.getRenderedAttributes().get("VALUE"));
    }

    @Test
    public void textAndExportGetThePercentageAsValue() throws Exception {
        TransformerContext tc = render(1);
        assertEquals("75.00 %", tc.getRenderedAttributes().get("VALUE"));
        // Text and export output carry no JSON payload.
        assertNull(tc.getRenderedAttributes().get("PAYLOAD"));

        // A HashMap is needed because Map.of rejects null values.
        Map<String, Object> noCompliantCount = new HashMap<>();
        noCompliantCount.put("compliantcount", null);
        noCompliantCount.put("non-complaintcount", 2L);
        // A null compliant count with 2 non-compliant is expected to count as zero, giving 0 / 2 =
        // "0.00 %" instead of an error.
        assertEquals("0.00 %", render(1, noCompliantCount).getRenderedAttributes().get("VALUE"));
    }
}

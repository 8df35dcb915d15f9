/* Stands in for the host's web-client framework: a column shows, and a cell shows its value. */
package com.adventnet.client.components.table.web;

import com.adventnet.client.components.web.TransformerContext;

public class DefaultTransformer {
    public boolean canRenderColumn(TransformerContext tableContext) throws Exception {
        return true;
    }

    public void renderCell(TransformerContext tableContext) throws Exception {
        tableContext.getRenderedAttributes().put("VALUE", tableContext.getPropertyValue());
    }
}

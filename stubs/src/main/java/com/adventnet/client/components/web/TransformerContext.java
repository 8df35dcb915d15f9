/* Stands in for the host's web-client framework: one cell being rendered, with its row. */
package com.adventnet.client.components.web;

import com.adventnet.client.view.web.ViewContext;

import java.util.HashMap;
import java.util.Map;

public class TransformerContext {
    private final ViewContext viewContext;
    private final String propertyName;
    private final Map<String, Object> row;
    private final HashMap<String, Object> renderedAttributes = new HashMap<String, Object>();

    public TransformerContext(ViewContext viewContext, String propertyName, Map<String, Object> row) {
        this.viewContext = viewContext;
        this.propertyName = propertyName;
        this.row = row;
    }

    public ViewContext getViewContext() {
        return viewContext;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public Object getPropertyValue() {
        return row.get(propertyName);
    }

    public Object getAssociatedPropertyValue(String alias) {
        return row.get(alias);
    }

    public HashMap<String, Object> getRenderedAttributes() {
        return renderedAttributes;
    }
}

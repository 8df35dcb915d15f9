/*
 * Stands in for the host's web-client framework: one view being served, with its request
 * parameters, table state and render type (4 = JSON client). The view's definition is read
 * from views.properties as "<view name>.<key>".
 */
package com.adventnet.client.view.web;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

public class ViewContext {
    private static Properties views;
    private final String viewName;
    private final HttpServletRequest request;
    private final Object viewState;
    private final int renderType;

    public ViewContext(String viewName, Map<String, String> params, Object viewState, int renderType) {
        this.viewName = viewName;
        this.viewState = viewState;
        this.renderType = renderType;
        this.request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {HttpServletRequest.class}, (p, m, a) -> "getParameter".equals(m.getName()) ? params.get(a[0]) : null);
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public String getUniqueId() {
        return viewName;
    }

    public Object getViewState() {
        return viewState;
    }

    public int getRenderType() {
        return renderType;
    }

    public Model getModel() {
        return new Model();
    }

    public class Model {
        public String getViewName() {
            return viewName;
        }

        public String get(String key) {
            synchronized (ViewContext.class) {
                if (views == null) {
                    views = new Properties();
                    try (InputStream in = ViewContext.class.getResourceAsStream("/views.properties")) {
                        views.load(in);
                    } catch (Exception ex) {
                        throw new IllegalStateException("Cannot read views.properties", ex);
                    }
                }
            }
            return views.getProperty(viewName + "." + key);
        }

        /** The items of a comma-separated definition value. */
        public List<String> list(String key) {
            List<String> items = new ArrayList<String>();
            for (String item : get(key) == null ? new String[0] : get(key).split(",")) {
                if (!item.trim().isEmpty()) {
                    items.add(item.trim());
                }
            }
            return items;
        }
    }
}

/*
 * Stands in for the host's web-client framework: builds a chart's JSON (chart, series data,
 * legend, colours). Series data come from the chart's SQL in views.properties
 * ("<chart>.sql", rows of label and value) as [{data:[[label, value], ...]}].
 */
package com.me.devicemanagement.framework.webclient.zohoCharts;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ZohoChartJSONGeneratorImpl {
    protected String chartName;
    protected String graphType;
    protected Map<String, Object> parameterMap;
    protected Properties zohoChartProps = new Properties();
    protected JSONArray colourArray = new JSONArray();

    /** What the host calls to draw a chart. */
    public JSONObject getChartJSON(String chartName, String graphType, Map<String, Object> parameterMap) {
        this.chartName = chartName;
        this.graphType = graphType;
        this.parameterMap = parameterMap;
        return constructChartData();
    }

    public JSONObject constructChartData() {
        JSONArray yAxis = new JSONArray();
        yAxis.add(new JSONObject());
        JSONObject axes = new JSONObject();
        axes.put("yaxis", yAxis);
        JSONObject chart = new JSONObject();
        chart.put("type", graphType);
        chart.put("axes", axes);
        JSONObject chartData = new JSONObject();
        chartData.put("chart", chart);
        chartData.put("seriesdata", constructSeriesData());
        chartData.put("legend", constructLegendJSON(chartName));
        chartData.put("colors", colourArray);
        return chartData;
    }

    public JSONObject constructSeriesData() {
        String sql = new ViewContext(chartName, Collections.emptyMap(), null, 4).getModel().get("sql");
        org.json.JSONArray data = new org.json.JSONArray();
        try (Connection c = RelationalAPI.getInstance().getConnection(); ResultSet rs = c.createStatement().executeQuery(sql)) {
            while (rs.next()) {
                data.put(new org.json.JSONArray().put(rs.getObject(1)).put(rs.getObject(2)));
            }
        } catch (Exception ex) {
            throw new IllegalStateException("No series data for chart " + chartName, ex);
        }
        JSONObject seriesData = new JSONObject();
        seriesData.put("chartdata", new org.json.JSONArray().put(new org.json.JSONObject().put("data", data)));
        return seriesData;
    }

    protected JSONObject constructLegendJSON(String name) {
        JSONObject legend = new JSONObject();
        legend.put("enabled", true);
        legend.put("title", name);
        return legend;
    }
}

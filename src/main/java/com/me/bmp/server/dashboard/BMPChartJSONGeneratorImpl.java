/*
 * Reshapes the chart JSON from the inherited generator for dashboard widgets. constructChartData
 * takes the superclass result and edits it in place. For pie or bar graphs it adds plot options,
 * click and double-click redirect events, a rotated and reversed x-axis, and a right-hand vertical
 * legend. For dial graphs it builds a full-circle ring without needle or min/max labels, with a
 * y-axis maximum that defaults to 100. constructSeriesData takes dial series from
 * BMPGraphDataProducerImpl as org.json arrays, which is the shape the dial branch reads back for
 * one chart.
 */
package com.me.bmp.server.dashboard;

import com.adventnet.sym.server.SyMLogger;
import com.me.bmp.server.constants.BMPDashBoardConstants;
import com.me.devicemanagement.framework.webclient.zohoCharts.ZohoChartJSONGeneratorImpl;

import java.util.logging.Logger;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class BMPChartJSONGeneratorImpl extends ZohoChartJSONGeneratorImpl
{
    /**
     * sourceClass and each method's sourceMethod string tag every SyMLogger entry written to the
     * shared dashboard logger.
     */
    private static String sourceClass = BMPChartJSONGeneratorImpl.class.getName();
    private static Logger logger = Logger.getLogger("DashboardLogger");

    @Override
    public JSONObject constructChartData() 
    {
        final String sourceMethod = "constructChartData";
        // The "chart" entry of the superclass result is used without a null check, so the
        // superclass must supply it.
        JSONObject chartData = super.constructChartData();
        JSONObject chartObj = (JSONObject) chartData.get("chart");
        // One event object serves both branches: pie and bar keep both redirect handlers, while
        // dial strips them and only sets enabled.
        JSONObject eventObj = new JSONObject();
        eventObj.put("click", "redirectToURL");
        eventObj.put("doubleclick", "redirectToURL");
        // The type match ignores case, and any type other than pie, bar or dial only receives the
        // noDataHandler below.
        if(graphType.equalsIgnoreCase("pie") || graphType.equalsIgnoreCase("bar")) 		
        {
            JSONObject plotObj = new JSONObject();
            JSONObject plotOptionObj = new JSONObject();
            JSONObject pieInnerLabelObj = new JSONObject();
            JSONObject dataLabelObj = new JSONObject();
            JSONObject pieObj = new JSONObject();
            JSONObject barObj = new JSONObject();
            // Keys must match the property names exactly, including the capitalised
            // "PlotPieInnerRadius" and "PlotMaxBandwidth".
            pieInnerLabelObj.put("show", zohoChartProps.get("plotPieInnerLableShow"));
            pieInnerLabelObj.put("showAs", zohoChartProps.get("plotPieInnerLableShowAs"));
            pieInnerLabelObj.put("fontSize",zohoChartProps.get("plotPieInnerLableFont"));
            dataLabelObj.put("type",zohoChartProps.get("plotPieDataLableType"));
            dataLabelObj.put("innerLabel", pieInnerLabelObj);
            dataLabelObj.put("showAs", zohoChartProps.get("plotPieDataLableShowAs"));
            // The outer data label is set to a fixed false, while its other settings still come
            // from properties.
            dataLabelObj.put("show", false);
            dataLabelObj.put("fontSize", zohoChartProps.get("plotPieDataLableFont"));
            pieObj.put("datalabels", dataLabelObj);
            pieObj.put("maxRadius",zohoChartProps.get("plotPieMaxRadius"));
            pieObj.put("innerRadius", zohoChartProps.get("PlotPieInnerRadius"));
            barObj.put("maxBandWidth",zohoChartProps.get("PlotMaxBandwidth"));
            plotOptionObj.put("bar", barObj);
            plotOptionObj.put("pie", pieObj);
            plotObj.put("plotoptions", plotOptionObj);
            plotObj.put("events", eventObj);
            chartObj.put("plot", plotObj);
            // Axes and x-axis objects from the superclass are reused when present, so their other
            // settings survive.
            JSONObject axesObj = (JSONObject) chartObj.get("axes");
            if (axesObj == null) {
                axesObj = new JSONObject();
            }
            JSONObject xAxis = (JSONObject) axesObj.get("xaxis");
            if (xAxis == null) {
                xAxis = new JSONObject();
            }
            axesObj.put("rotated",true);
            // reversed is set as the string "true", whereas rotated is a boolean.
            xAxis.put("reversed", "true");
            axesObj.put("xaxis", xAxis);
            chartObj.put("axes", axesObj);
            chartData.put("chart", chartObj);
            JSONObject jsonObjectLegend = constructLegendJSON(chartName);
            jsonObjectLegend.put("layout", "vertical");
            jsonObjectLegend.put("hAlign", "right");
            jsonObjectLegend.put("vAlign", "center");
            jsonObjectLegend.put("maxWidth", 180);
            chartData.put("legend",jsonObjectLegend);
            
        } else if(graphType.equalsIgnoreCase("dial")) 
        {
            // This branch expects existing axes with a non-empty "yaxis" array and edits only its
            // first element.
            JSONObject axesObj = (JSONObject) chartObj.get("axes");
            JSONArray yAxisArray = (JSONArray) axesObj.get("yaxis");
            JSONObject yAxisObj = (JSONObject) yAxisArray.get(0);
            JSONObject plotObj = new JSONObject();
            JSONObject plotOptions = new JSONObject();
            JSONObject dialObj = new JSONObject();
            // An end angle of 6.28 is about 2π, a full turn if read as radians; the 85% inner
            // radius leaves a ring.
            dialObj.put("startAngle", "0");
            dialObj.put("endAngle", "6.28");
            dialObj.put("innerRadius", "85%");
            JSONObject needleObj = new JSONObject();
            needleObj.put("show", false);
            dialObj.put("needle", needleObj);
            JSONObject minMaxLable = new JSONObject();
            minMaxLable.put("show", false);
            dialObj.put("minmaxlabels", minMaxLable);
            eventObj.put("enabled", true);
            eventObj.remove("doubleclick");
            eventObj.remove("click");
            dialObj.put("events", eventObj);
            JSONObject dataLabelsObj = new JSONObject();
            dataLabelsObj.put("fontSize", "20");
            dialObj.put("datalabels", dataLabelsObj);
            
            // Every dial uses 100 except the potentially harmful extensions chart. That chart
            // takes the second element of the first point of the first series, so data [["x", 40]]
            // gives 40. Any cast or index failure is logged and leaves 100.
            Integer maxRange = 100;
            if(chartName.equalsIgnoreCase(BMPDashBoardConstants.POTENTIALLY_HARMFUL_EXTENSIONS)){
                try{
                    JSONObject seriesData = (JSONObject) chartData.get("seriesdata");
                    // The series data here holds org.json types, not json-simple ones, matching
                    // what the dial branch of constructSeriesData stores.
                    org.json.JSONArray chartDataArray = (org.json.JSONArray) seriesData.get("chartdata");
                    org.json.JSONObject jsonObject = (org.json.JSONObject) chartDataArray.get(0);
                    org.json.JSONArray data = (org.json.JSONArray) jsonObject.get("data");
                    org.json.JSONArray dataArray = (org.json.JSONArray) data.get(0);
                    // A number that is not an Integer throws ClassCastException, which the catch
                    // logs.
                    maxRange = (Integer) dataArray.get(1);
                }catch(Exception e){
                    SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while getting max range", e);
                }
            }
          
            plotOptions.put("dial", dialObj);
            plotObj.put("plotoptions", plotOptions);
            chartObj.put("plot", plotObj);
            yAxisObj.put("show", false);
            yAxisObj.put("maxRange", maxRange);
            axesObj.put("yaxis", yAxisArray);
            chartObj.put("axes", axesObj);
            // A fixed colour is appended to the inherited colour list each time a dial chart is
            // built.
            colourArray.add("#DE7C75"); 
            chartData.put("chart", chartObj);
            chartData.put("legend", constructLegendJSON(chartName));
        } 
        // Added for every graph type, including those matching neither branch.
        JSONObject noDataHandler = new JSONObject();
        noDataHandler.put("text", zohoChartProps.get("nodataHandlerText"));
        noDataHandler.put("fontSize", zohoChartProps.get("nodataHandlerFontSize"));
        chartData.put("noDataHandler", noDataHandler);
        return chartData;
    }
    
    @Override
    public JSONObject constructSeriesData() 
    {
        final String sourceMethod = "constructSeriesData";
        SyMLogger.info(logger, sourceClass, sourceMethod, "In BMPChartJSONGeneratorImpl-constructSeriesData");
        JSONObject seriesData;
        // When the dial data producer fails, an empty array is stored instead, so "chartdata" is
        // always present and the failure is only logged.
        if (graphType.equalsIgnoreCase("dial")) {
            seriesData = new JSONObject();
            org.json.JSONArray chartData;
            try 
            {
                chartData = new BMPGraphDataProducerImpl().getGraphDataForDialMap(chartName, parameterMap);
            } catch (Exception ex) 
            {
                chartData = new org.json.JSONArray();
                SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while constructing BMP chart series data for dial type", ex);
            }
            seriesData.put("chartdata", chartData);
        } else
        seriesData = super.constructSeriesData();
        return seriesData;
    }

}

/*
 * Plays the host for the module's host-called hooks. Each argument is a file: a .sql file is run
 * (sample rows), a .json file is a list of calls {"hook": class name, ...its input}; each hook is
 * called as the host would call it and what it gives is printed. "host" overrides host.properties
 * settings for one call; "rows" is an SQL query whose rows a transformer renders; whole numbers
 * in a task's "properties" are Longs, as the host's scheduler gives them; "method" and "then"
 * name a factory provider's static getter and the call made on what it gives.
 */
import com.adventnet.client.components.action.web.CSRMenuHandler;
import com.adventnet.client.components.table.CSRSqlTableController;
import com.adventnet.client.components.table.CSRTableController;
import com.adventnet.client.components.table.TableViewState;
import com.adventnet.client.components.table.web.DefaultTransformer;
import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.adapter.DTTransformer;
import com.adventnet.db.adapter.ResultSetAdapter;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.DMDataSetWrapper;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.me.bmp.server.udt.adapter.DefaultDTSQLGenerator;
import com.me.bmp.server.udt.adapter.DefaultVersionDTAdapter;
import com.me.bmp.server.udt.adapter.DefaultVersionDTResultSetAdapter;
import com.me.bmp.server.udt.metadata.VersionDataType;
import com.me.devicemanagement.framework.server.customgroup.CustomGroupEvent;
import com.me.devicemanagement.framework.server.customgroup.CustomGroupListener;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueDataProcessor;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.framework.webclient.zohoCharts.ZohoChartJSONGeneratorImpl;
import com.me.devicemanagement.onpremise.server.common.ProxyConfiguredHandler;
import com.me.devicemanagement.onpremise.server.common.ProxyConfiguredListener;
import com.me.ems.framework.server.tabcomponents.core.TabProvider;
import com.me.smp.common.service.SMPCGDeployments;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class HostHooks {
    /**
     * Arguments are handled in the order given, so a .sql file listed before a .json file has its
     * rows in place before the calls run.
     */
    public static void main(String[] args) throws Exception {
        for (String file : args) {
            String text = Files.readString(Path.of(file));
            if (file.endsWith(".sql")) {
                try (Connection c = RelationalAPI.getInstance().getConnection(); Statement s = c.createStatement()) {
                    // The (?m) flag lets ^ and $ match at each line, so every line starting with
                    // "--" is removed before splitting on ";"; the blank piece after a final ";"
                    // is skipped.
                    for (String sql : text.replaceAll("(?m)^--.*$", "").split(";")) {
                        if (!sql.isBlank()) {
                            s.execute(sql);
                        }
                    }
                }
                // Only names ending in .sql are run as SQL; every other file is parsed as a JSON
                // array of calls.
                continue;
            }
            JSONArray calls = new JSONArray(text);
            for (int i = 0; i < calls.length(); i++) {
                JSONObject call = calls.getJSONObject(i);
                System.out.println("== " + call);
                Map<String, String> host = strings(call.optJSONObject("host"));
                // The "host" entries are set as system properties for this call only and are
                // cleared in finally, so they do not carry over to the next call even when it
                // fails.
                host.forEach(System::setProperty);
                try {
                    call(call);
                } catch (Exception ex) {
                    // A failing call is printed and the loop goes on with the next call.
                    System.out.println("failed: " + ex);
                } finally {
                    host.keySet().forEach(System::clearProperty);
                }
            }
        }
    }

    /**
     * The hook is built with its public no-argument constructor and handled by the first branch it
     * matches, so a class fitting several types takes the earliest one. With none matched and no
     * "method", it is rejected.
     */
    static void call(JSONObject in) throws Exception {
        Class<?> type = Class.forName(in.getString("hook"));
        Object hook = type.getDeclaredConstructor().newInstance();
        Map<String, String> search = strings(in.optJSONObject("search"));
        // The search map gives two arrays of names and values, which stay paired because both come
        // from the same map; "view" defaults to "" and renderType to 4 when absent.
        ViewContext vc = new ViewContext(in.optString("view"), strings(in.optJSONObject("params")),
                new TableViewState(search.keySet().toArray(new String[0]), search.values().toArray(new String[0])), in.optInt("renderType", 4));
        if (hook instanceof CSRTableController) {
            CSRTableController controller = (CSRTableController) hook;
            // The query is built for the view context alone, and the controller's criteria are
            // then applied to it before it is run.
            SelectQuery query = controller.getSelectQuery(null, vc);
            controller.setCriteria(query, vc);
            DMDataSetWrapper ds = DMDataSetWrapper.executeQuery(query);
            while (ds.next()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (Column c : query.getSelectColumns()) {
                    // A selected column without an alias is keyed as its table alias plus its
                    // column name, such as "ManagedResourceBsp.MANAGED_RESOURCE_ID", and its value
                    // is read under that key.
                    String name = c.getColumnAlias() != null ? c.getColumnAlias() : c.getTableAlias() + "." + c.getColumnName();
                    row.put(name, ds.getValue(name));
                }
                System.out.println(row);
            }
        } else if (hook instanceof CSRSqlTableController) {
            for (Map<String, Object> row : rows(((CSRSqlTableController) hook).getSQLString(vc))) {
                System.out.println(row);
            }
        } else if (hook instanceof DefaultTransformer) {
            DefaultTransformer transformer = (DefaultTransformer) hook;
            // Each row of the "rows" query is given to the transformer for the one named column;
            // every row is printed, and a row the transformer declines shows VALUE and PAYLOAD as
            // null.
            for (Map<String, Object> row : rows(in.getString("rows"))) {
                TransformerContext tc = new TransformerContext(vc, in.getString("column"), row);
                if (transformer.canRenderColumn(tc)) {
                    transformer.renderCell(tc);
                }
                System.out.println(row + " -> VALUE=" + tc.getRenderedAttributes().get("VALUE") + " PAYLOAD=" + tc.getRenderedAttributes().get("PAYLOAD"));
            }
        } else if (hook instanceof CSRMenuHandler) {
            CSRMenuHandler menu = (CSRMenuHandler) hook;
            menu.initMenuHandler(vc);
            for (Object item : in.getJSONArray("items")) {
                // A return of 1 from handleMenuItem means the item is shown; any other value means
                // hidden.
                System.out.println(item + " -> " + (menu.handleMenuItem((String) item, vc, null) == 1 ? "shown" : "hidden"));
            }
        } else if (hook instanceof TabProvider) {
            ((TabProvider) hook).getProductSpecificTabComponents().forEach(System.out::println);
            System.out.println("home: " + ((TabProvider) hook).getHomePageUrl());
        } else if (hook instanceof ZohoChartJSONGeneratorImpl) {
            System.out.println(((ZohoChartJSONGeneratorImpl) hook).getChartJSON(in.getString("chart"), in.getString("graphType"), new HashMap<>(strings(in.optJSONObject("params")))));
        } else if (hook instanceof SchedulerExecutionInterface) {
            Properties props = new Properties();
            JSONObject given = in.optJSONObject("properties", new JSONObject());
            // org.json reads small whole numbers as Integer, so these are widened to Long
            // ({"interval": 60} gives 60L); larger numbers already come as Long and other values
            // pass as they are.
            given.keySet().forEach(k -> props.put(k, given.get(k) instanceof Integer ? given.getLong(k) : given.get(k)));
            ((SchedulerExecutionInterface) hook).executeTask(props);
        } else if (hook instanceof DCQueueDataProcessor) {
            DCQueueData data = new DCQueueData();
            data.postTime = System.currentTimeMillis();
            // A JSON object or array given as queueData is passed on as its JSON text;
            // queueDataType is 0 when absent.
            data.queueData = in.get("queueData").toString();
            data.queueDataType = in.optInt("queueDataType");
            ((DCQueueDataProcessor) hook).processData(data);
        } else if (hook instanceof CustomGroupListener) {
            CustomGroupEvent event = new CustomGroupEvent();
            event.customerID = in.getLong("customerID");
            event.customGroupID = in.getLong("customGroupID");
            event.cgProperties = new Properties();
            event.cgProperties.putAll(strings(in.optJSONObject("cgProperties")));
            // The event name picks the listener method: "event": "Added" calls
            // customGroupAdded(CustomGroupEvent), which must be public for getMethod to find it.
            type.getMethod("customGroup" + in.getString("event"), CustomGroupEvent.class).invoke(hook, event);
        } else if (hook instanceof DTTransformer) {
            versions((DTTransformer) hook, in.getJSONArray("versions"));
        } else if (hook instanceof SMPCGDeployments) {
            System.out.println(fields(((SMPCGDeployments) hook).getCGUsageInModuleDetails(in.getLong("customGroupID"))));
        } else if (hook instanceof ProxyConfiguredListener) {
            ((ProxyConfiguredListener) hook).proxyConfigured(new Properties());
            ((ProxyConfiguredListener) hook).addUrlsForDomainValidation();
            // After the two listener calls, the fields of the handler singleton are printed to
            // show what the listener changed there.
            System.out.println(fields(ProxyConfiguredHandler.getInstance()));
        } else if (in.has("method")) {
            // "method" names a public static getter with no parameters, so it is invoked with no
            // receiver; "then" is then looked up on the runtime class of the result and called
            // without arguments.
            Object made = type.getMethod(in.getString("method")).invoke(null);
            System.out.println(made.getClass().getName() + "." + in.getString("then") + "() -> " + made.getClass().getMethod(in.getString("then")).invoke(made));
        } else {
            throw new IllegalArgumentException("Not a host hook: " + type);
        }
    }

    /** The version data type: versions stored in a column of that type, read back in column order. */
    static void versions(DTTransformer transformer, JSONArray versions) throws Exception {
        // These three names are passed to transform and unTransform, so the transformer sees the
        // table, column and type it would see from the host.
        String table = "VersionDemo", column = "VERSION", dataType = "BSPVERSIONTYPE";
        try (Connection c = RelationalAPI.getInstance().getConnection()) {
            // The temporary table's column uses the type the generator gives for a default column
            // definition, so values are stored as the version type stores them.
            c.createStatement().execute("CREATE LOCAL TEMPORARY TABLE VersionDemo (VERSION " + new DefaultDTSQLGenerator().getDBDataType(new ColumnDefinition()) + ")");
            PreparedStatement insert = c.prepareStatement("INSERT INTO VersionDemo VALUES (?)");
            for (Object version : versions) {
                Object stored = transformer.transform(table, column, version, dataType);
                // Each transformed value is validated before it is inserted; one that fails throws
                // out of this method and ends the call, leaving the values after it uninserted.
                new VersionDataType().validate(stored, 250, 0);
                insert.setObject(1, stored, new DefaultVersionDTAdapter().getJavaSQLType());
                insert.executeUpdate();
            }
            // Rows are read back sorted on the stored form, so the printout shows the order the
            // database gives the version column; each line pairs the stored value with its
            // untransformed form.
            ResultSet rs = c.createStatement().executeQuery("SELECT VERSION FROM VersionDemo ORDER BY VERSION");
            while (rs.next()) {
                Object stored = new DefaultVersionDTResultSetAdapter().getValue(new ResultSetAdapter(rs), 1, dataType);
                System.out.println(stored + " -> " + transformer.unTransform(table, column, stored, dataType));
            }
        }
    }

    /**
     * All rows are read into memory before the connection closes, each keyed by column label in
     * select order; a query with no rows gives an empty list.
     */
    static java.util.List<Map<String, Object>> rows(String sql) throws Exception {
        java.util.List<Map<String, Object>> rows = new java.util.ArrayList<>();
        try (Connection c = RelationalAPI.getInstance().getConnection(); ResultSet rs = c.createStatement().executeQuery(sql)) {
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    row.put(md.getColumnLabel(i), rs.getObject(i));
                }
                rows.add(row);
            }
        }
        return rows;
    }

    /** What the host's page would show of an object the module hands back: its fields. */
    static String fields(Object o) throws Exception {
        Map<String, Object> map = new LinkedHashMap<>();
        // A null object has no fields to read and prints as "null"; otherwise only the fields
        // declared by its own class are shown, instance fields only, with private ones opened for
        // reading.
        for (java.lang.reflect.Field f : o == null ? new java.lang.reflect.Field[0] : o.getClass().getDeclaredFields()) {
            if (!java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                f.setAccessible(true);
                map.put(f.getName(), f.get(o));
            }
        }
        return o == null ? "null" : o.getClass().getSimpleName() + map;
    }

    static Map<String, String> strings(JSONObject json) {
        Map<String, String> map = new LinkedHashMap<>();
        if (json != null) {
            // Every value becomes its toString form, so 5 becomes "5" and a nested object its JSON
            // text; a null object gives an empty map.
            json.keySet().forEach(k -> map.put(k, json.get(k).toString()));
        }
        return map;
    }
}

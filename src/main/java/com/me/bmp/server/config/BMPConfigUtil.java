/*
 * Reads configurations as DataObjects. getConfiguration joins ConfigData with its collection link
 * and, when asked, its items. It then follows the registry's table list for the configuration's
 * CONFIG_ID and merges in the rows of each listed table whose key values are present.
 * getConfigurations does this for every configuration of a collection in execution order, while
 * the other readers apply it to one configuration or one item.
 */
package com.me.bmp.server.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Reads a collection's configurations: each ConfigData with its collection link, its items and
 * the rows of the tables the registry names for its configuration id.
 */
public class BMPConfigUtil {

    /**
     * Matches names case-insensitively against the registry and returns the first match in the
     * map's iteration order, or -1 when no name matches.
     */
    public static int getConfigID(String configName) {
        ConfigRetriever.getInstance();
        for (Map.Entry<Integer, String> entry : ConfigRetriever.configNames.entrySet()) {
            if (entry.getValue().equalsIgnoreCase(configName)) {
                return entry.getKey();
            }
        }
        return -1;
    }

    /** The ConfigData with the one item and that item's payload rows. */
    public static DataObject getConfigDataItemsDO(int configId, Long configDataItemId) throws DataAccessException {
        return getConfiguration(new Criteria(Column.getColumn("ConfigDataItem", "CONFIG_DATA_ITEM_ID"), configDataItemId, QueryConstants.EQUAL), true);
    }

    public static List<DataObject> getConfigurations(Long collectionId) throws SyMException {
        List<DataObject> configurations = new ArrayList<>();
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("CfgDataToCollection"));
            query.addSelectColumn(new Column("CfgDataToCollection", "*"));
            query.setCriteria(new Criteria(Column.getColumn("CfgDataToCollection", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL));
            // Ascending ORDER_OF_EXECUTION, with CONFIG_DATA_ID breaking ties, fixes the order in
            // which a collection's configurations are returned.
            query.addSortColumn(new SortColumn("CfgDataToCollection", "ORDER_OF_EXECUTION", true));
            query.addSortColumn(new SortColumn("CfgDataToCollection", "CONFIG_DATA_ID", true));
            Iterator rows = DataAccess.get(query).getRows("CfgDataToCollection");
            while (rows.hasNext()) {
                // Each configuration is read by its own queries, so n configurations cost n
                // separate reads plus their registry table reads.
                configurations.add(getConfiguration(configDataCriteria((Long) ((Row) rows.next()).get("CONFIG_DATA_ID")), true));
            }
        } catch (DataAccessException ex) {
            // Persistence failures surface as SyMException with code 1001, wrapping the cause.
            throw new SyMException(1001, ex);
        }
        return configurations;
    }

    /**
     * The ConfigData, its collection link and the rows the registry keys on the ConfigData itself,
     * without its items, for adding new items to it.
     */
    public static DataObject getConfigurationDO(Long configDataId) throws DataAccessException {
        return getConfiguration(configDataCriteria(configDataId), false);
    }

    private static Criteria configDataCriteria(Long configDataId) {
        return new Criteria(Column.getColumn("ConfigData", "CONFIG_DATA_ID"), configDataId, QueryConstants.EQUAL);
    }

    public static void deleteConfiguration(Long configDataId) throws DataAccessException {
        DataAccess.delete("ConfigData", configDataCriteria(configDataId));
    }

    private static DataObject getConfiguration(Criteria criteria, boolean withItems) throws DataAccessException {
        SelectQuery query = new SelectQueryImpl(Table.getTable("ConfigData"));
        // Left joins keep a ConfigData that has no collection link or no items.
        query.addJoin(new Join("ConfigData", "CfgDataToCollection", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.LEFT_JOIN));
        if (withItems) {
            query.addJoin(new Join("ConfigData", "ConfigDataItem", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.LEFT_JOIN));
        }
        query.addSelectColumn(new Column(null, "*"));
        query.setCriteria(criteria);
        DataObject configDO = DataAccess.get(query);
        ConfigRetriever.getInstance();
        List<String[]> tables = ConfigRetriever.configTables.get(configDO.getFirstValue("ConfigData", "CONFIG_ID"));
        // Without items, only the tables whose parent is ConfigData find key values.
        if (tables != null) {
            // Each entry gives the table to fetch, its matching column, the table in configDO
            // holding the key values, and that table's key column. Entries run in list order
            // against configDO as merged so far, so a later entry can key on rows an earlier one
            // added; an entry with no key values is skipped.
            for (String[] table : tables) {
                List values = DBUtil.getColumnValuesAsList(configDO.getRows(table[2]), table[3]);
                if (!values.isEmpty()) {
                    configDO.merge(DataAccess.get(table[0], new Criteria(Column.getColumn(table[0], table[1]), values.toArray(), QueryConstants.IN)));
                }
            }
        }
        return configDO;
    }
}

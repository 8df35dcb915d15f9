/*
 * Turns submitted URL filter forms into ConfigDataItem, URLFilter and rule rows of a persistence
 * DataObject, checks and copies an uploaded custom logo, and turns the rows back into JSON.
 * dynaFormToDO finds or creates the item, sets "--" defaults, and copies form values through the
 * inherited transform. It handles the logo column on its own path. Then it clears the data
 * object's BSPRuleFilters rows and hands RULES_JSON, together with the data object, to
 * RuleCalculator. cloneConfigDO copies each item, its URLFilter row and each linked rule with its
 * time and URL data under new ids, and uses getTableListDetails to choose the tables and the
 * columns to leave out. DOToJSONObject adds each item's rule JSON and shortens the stored logo
 * path.
 */
package com.me.bmp.webclient.formbean;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.server.api.common.APIException;
import com.me.bmp.server.config.ConfigRetriever;
import com.me.bmp.server.profiles.BSPProfileFacade;
import com.me.bmp.server.rules.RuleCalculator;
import com.me.bmp.server.util.BSPMetaDataUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.ems.framework.common.api.utils.FileAccess;
import com.me.mdm.server.config.PayloadProperty;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.tika.Tika;
import org.json.JSONObject;

public class BMPURLFilterFormBean extends BMPDefaultFormBean {
        /**
         * One logger per instance, used by the error paths of dynaFormToDO and DOToJSONObject.
         */
        Logger logger = Logger.getLogger("BMPConfigurationLogger");
    @Override
    public void dynaFormToDO(JSONObject multipleConfigForm,
            JSONObject[] dynaActionForm, DataObject dataObject)
            throws SyMException {

        int formCount = dynaActionForm.length;
        try {
            for (int k = 0; k < formCount; k++) {
                JSONObject dynaForm = dynaActionForm[k];
                BSPProfileFacade profileFacade = new BSPProfileFacade();

                String tableName = "URLFilter";
                Long configDataItemID = null;

                // The item id comes from the data object's ConfigDataItem row rather than from the
                // form; when that table is absent, the form is treated as new.
                if (dataObject.containsTable("ConfigDataItem")) {
                    configDataItemID = (Long) dataObject
                            .getRow("ConfigDataItem").get("CONFIG_DATA_ITEM_ID");
                }
                Row configData = dataObject.getRow("ConfigData");
                Object configDataID = configData.get("CONFIG_DATA_ID");

                boolean isAdded = false;
                Row payloadRow = null;

                if (configDataItemID != null && configDataItemID > 0L) {
                    // An existing item edits the first URLFilter row in the data object.
                    payloadRow = dataObject.getFirstRow(tableName);
                } else {
                    Row dataItemRow = new Row("ConfigDataItem");
                    dataItemRow.set("CONFIG_DATA_ID", configDataID);
                    dataItemRow.set("EXECUTION_ORDER", k);

                    dataObject.addRow(dataItemRow);

                    payloadRow = new Row(tableName);
                    payloadRow.set("CONFIG_DATA_ITEM_ID",
                            dataItemRow.get("CONFIG_DATA_ITEM_ID"));
                    isAdded = true;
                }

                PayloadProperty payloadProperty = new PayloadProperty();

                dynaForm.put("_IS_CONF_ADDED", isAdded);
                // The defaults are set before the column loop, so they stay when the form lacks
                // these keys and are replaced only when a submitted value passes the transform.
                payloadRow.set("CUSTOM_URL","--");
                payloadRow.set("CUSTOM_MESSAGE","--");

                List columns = payloadRow.getColumns();
                for (int i = 0; i < columns.size(); i++) {
                    payloadProperty.name = (String) columns.get(i);
                    String columnName = payloadProperty.name;
                    payloadProperty.value = dynaForm.opt(columnName);

                    // Columns the form does not send are skipped and keep their current value.
                    if ((columnName == null) || (payloadProperty.value == null)) {
                        continue;
                    }
                    // For an existing item the stored id is written back; there is no continue
                    // here, so the column still goes through the general transform below.
                    if (columnName.equals("CONFIG_DATA_ITEM_ID")) {
                        if (configDataItemID != null && configDataItemID > 0L) {
                            payloadRow.set(columnName, configDataItemID);
                        }
                    }
                    // This column carries an uploaded file id: a positive id is checked and copied
                    // as a PNG, and any other value stores "--". A non-numeric value makes
                    // parseLong throw, which ends as SyMException 1002.
                    if (columnName.equals("CUSTOM_LOGO_PATH")) {
                        // Copy the uploaded PNG logo into the customer's client data folder
                        if(Long.parseLong(String.valueOf(payloadProperty.value)) > 0){
                            Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
                            String moduleName = "BrowserManager";
                            FileAccess fileAccess = new FileAccess();
                            // The file id is resolved within the current customer and the
                            // BrowserManager module; an unresolved id gives no path and is
                            // rejected with IAM0003.
                            String sourcePath = fileAccess.getFilePath(Long.parseLong(String.valueOf(payloadProperty.value)), customerID, moduleName);
                            if(sourcePath==null || sourcePath.isEmpty()){
                                    logger.log(Level.WARNING, "File path is empty because of invalid file id");
                                    throw new APIException("IAM0003");
                            }
                            InputStream fileInputStream = ApiFactoryProvider.getFileAccessAPI().readFile(sourcePath);
                            // Tika detects the type from the stream's bytes, so the check does not
                            // depend on any file name; the stream is closed straight after
                            // detection.
                            String contentType = new Tika().detect(fileInputStream);
                            fileInputStream.close();
                        // 512 * 1024 is 524288 bytes, so a 600 KB upload is rejected with IAM0003
                        // before the type check.
                        if(ApiFactoryProvider.getFileAccessAPI().getFileSize(sourcePath)>512*1024){
                            throw new APIException("IAM0003");
                        }
                        if(!contentType.equalsIgnoreCase("image/png")){
                            throw new APIException("CUSTOM_FIELD0002", new String[]{"Content type not Allowed for upload"});    
                        }
                            // Each upload gets its own folder named after the file id; for
                            // example, id 42 copies to
                            // <clientDataDir>/custom_logo/42/custom_logo.png, and the folder is
                            // created when missing.
                            String foldername = BSPMetaDataUtil.getInstance().getClientDataDir(CustomerInfoUtil.getInstance().getCustomerId()) + File.separator + "custom_logo" + File.separator +payloadProperty.value ;
                            if (!ApiFactoryProvider.getFileAccessAPI().isFileExists(foldername)) {
                                ApiFactoryProvider.getFileAccessAPI().createDirectory(foldername);
                            }

                            String customImgPath = foldername + File.separator + "custom_logo.png";
                            ApiFactoryProvider.getFileAccessAPI().copyFile(sourcePath, customImgPath);
                            // The row stores the relative form of the same location, not the
                            // absolute path used for the copy.
                            foldername = BSPMetaDataUtil.getInstance().getClientDataDirRelative(CustomerInfoUtil.getInstance().getCustomerId()) + File.separator + "custom_logo" + File.separator +payloadProperty.value ;

                            customImgPath = foldername + File.separator + "custom_logo.png";


                            payloadRow.set(columnName, customImgPath);
                        }
                        else{
                            // An id of 0 or less stores the "--" placeholder instead of a path.
                            payloadRow.set(columnName, "--");
                        }

                    } else {
                        boolean checkState = getTransformedFormPropertyValue(multipleConfigForm, dynaForm, payloadProperty);

                        if (checkState) {
                            payloadRow.set(columnName, payloadProperty.value);
                        }
                    }
                }

                if (isAdded) {
                    dataObject.addRow(payloadRow);

                } else {
                    dataObject.updateRow(payloadRow);
                }
                
                // Removes every BSPRuleFilters row with a non-null id from the data object, so
                // rules are rebuilt only from RULES_JSON; a form without RULES_JSON leaves no rule
                // filters.
                dataObject.deleteRows("BSPRuleFilters", new Criteria(
                            new Column("BSPRuleFilters", "RULE_FILTER_ID"), null, QueryConstants.NOT_EQUAL));
                if(dynaForm.has("RULES_JSON")){
                    JSONObject ruleJSON = dynaForm.getJSONObject("RULES_JSON");
                    // The data object travels inside the rule JSON so the calculator works on the
                    // same rows as this method.
                    ruleJSON.put("data_object", dataObject);
                    new RuleCalculator().calculate(ruleJSON);
                }
            }
        } catch (APIException exp) {
            // APIException is logged and passed on unchanged; any other failure is logged and
            // wrapped as SyMException 1002.
            logger.log(Level.SEVERE, null, exp);
            throw exp;

        } catch (Exception exp) {
            logger.log(Level.SEVERE, null, exp);
            throw new SyMException(1002, exp);
        }
    }

    @Override
    public Map getTableListDetails(Integer configID) {
        // For config 64950, maps each rule table to the column that cloning must not copy; any
        // other id yields an empty map, so cloneConfigDO then copies no rule data rows.
        Map tableDetails = new HashMap();
        if (configID != null) {
            switch (configID) {
                case 64950:
                    tableDetails.put("BSPRuleTimeData", "RULE_FILTER_ID");
                    tableDetails.put("BSPUrlRuleData", "BSP_RULE_FILTER_ID");
                    break;
            }
        }
        return tableDetails;
    }

    @Override
    public void cloneConfigDO(Integer configID, DataObject configDOFromDB, DataObject cloneConfigDO) throws DataAccessException {
        Map tableDetails = getTableListDetails(configID);
        // Both data objects must be non-empty; the null test always passes because
        // getTableListDetails returns a new map.
        if (!configDOFromDB.isEmpty() && !cloneConfigDO.isEmpty() && tableDetails != null) {
            Criteria criteria = new Criteria(
                    Column.getColumn("ConfigData", "CONFIG_ID"),
                    new Integer(configID), QueryConstants.EQUAL);
            // The CONFIG_DATA_ID of the clone's ConfigData row for this config becomes the parent
            // of every cloned item.
            Object clonedConfigDataID = cloneConfigDO.getValue("ConfigData", "CONFIG_DATA_ID", criteria);
            Iterator dataItemIterator = configDOFromDB.getRows("ConfigDataItem");

            while (dataItemIterator.hasNext()) {
                Row configDataItemRow = (Row) dataItemIterator.next();
                if (configDataItemRow != null) {
                    Row clonedConfigDataItemRow = new Row("ConfigDataItem");
                    List columns = configDataItemRow.getColumns();

                    // The source item id is left unset so the cloned row gets its own id, and
                    // CONFIG_DATA_ID is pointed at the clone's ConfigData.
                    for (int i = 0; i < columns.size(); i++) {
                        String columnName = (String) columns.get(i);
                        if (columnName.equals("CONFIG_DATA_ITEM_ID")) {
                            columnName = columnName + "";
                            continue;
                        } else if (columnName.equals("CONFIG_DATA_ID")) {
                            clonedConfigDataItemRow.set(columnName, clonedConfigDataID);
                        } else {
                            clonedConfigDataItemRow.set(columnName, configDataItemRow.get(columnName));
                        }

                    }
                    cloneConfigDO.addRow(clonedConfigDataItemRow);
                    
                    // Each source item needs a URLFilter row, since clone is called on the result;
                    // the copy is then relinked to the cloned item.
                    Row urlFilterRow = configDOFromDB.getRow("URLFilter", new Criteria(
                                    new Column("URLFilter", "CONFIG_DATA_ITEM_ID"),
                                    (configDataItemRow.get("CONFIG_DATA_ITEM_ID")), QueryConstants.EQUAL));
                    Row clonedURLRow = (Row) urlFilterRow.clone();
                    clonedURLRow.set("CONFIG_DATA_ITEM_ID", clonedConfigDataItemRow.get("CONFIG_DATA_ITEM_ID"));
                    cloneConfigDO.addRow(clonedURLRow);
                    
                    // Relation rows are matched by their CONFIG_DATA_ID column against the item's
                    // CONFIG_DATA_ITEM_ID, so that column holds item ids; the cloned relation
                    // below stores the cloned item id the same way.
                    Iterator bspRulesIter = configDOFromDB.getRows("BSPRuleConfigRelation", new Criteria(
                                    new Column("BSPRuleConfigRelation", "CONFIG_DATA_ID"),
                                    (configDataItemRow.get("CONFIG_DATA_ITEM_ID")), QueryConstants.EQUAL));

                    while(bspRulesIter.hasNext()){
                        Row bspConfigDB = (Row)bspRulesIter.next();
                        Row bspDBRow = configDOFromDB.getRow("BSPRuleFilters", new Criteria(
                                    new Column("BSPRuleFilters", "RULE_FILTER_ID"),
                                    (bspConfigDB.get("RULE_FILTER_ID")), QueryConstants.EQUAL));
                        
                            // Only the rule type and its details are copied; the new filter's
                            // RULE_FILTER_ID is read after addRow and links the relation and data
                            // rows below.
                            Row bspFilterClone = new Row("BSPRuleFilters");
                            bspFilterClone.set("RULE_TYPE", bspDBRow.get("RULE_TYPE"));
                            bspFilterClone.set("RULE_TYPE_DETAILS", bspDBRow.get("RULE_TYPE_DETAILS"));
                            cloneConfigDO.addRow(bspFilterClone);

                            Row bspConfigClone = new Row("BSPRuleConfigRelation");
                            bspConfigClone.set("CONFIG_DATA_ID", clonedConfigDataItemRow.get("CONFIG_DATA_ITEM_ID"));
                            bspConfigClone.set("RULE_FILTER_ID",bspFilterClone.get("RULE_FILTER_ID"));
                            bspConfigClone.set("ORDER_OF_RULE",bspConfigDB.get("ORDER_OF_RULE"));
                            cloneConfigDO.addRow(bspConfigClone);
                        
                            // These criteria pick one rule's rows in each table; only tables named
                            // in tableDetails are visited, so the URLFilter entry is never
                            // consulted here.
                            Map tableDetailsCriteria = new HashMap();
                            tableDetailsCriteria.put("URLFilter",new Criteria(
                                    new Column("URLFilter", "CONFIG_DATA_ITEM_ID"),
                                    (Long)bspConfigDB.get("CONFIG_DATA_ID"), QueryConstants.EQUAL));
                            tableDetailsCriteria.put("BSPRuleTimeData", new Criteria(
                                    new Column("BSPRuleTimeData", "RULE_FILTER_ID"),
                                    (Long)bspDBRow.get("RULE_FILTER_ID"), QueryConstants.EQUAL));
                            tableDetailsCriteria.put("BSPUrlRuleData",new Criteria(
                                    new Column("BSPUrlRuleData", "RULE_FILTER_ID"),
                                    (Long)bspDBRow.get("RULE_FILTER_ID"), QueryConstants.EQUAL));
                            Iterator tableNameIterator = tableDetails.keySet().iterator();
                            while (tableNameIterator.hasNext()) {
                                String tableName = (String) tableNameIterator.next();
                                String notToBeclonedColumn = (String) tableDetails.get(tableName);
                                if (configDOFromDB.containsTable(tableName)) {

                                    // Rows come from the source data object only, limited to this
                                    // rule by the criteria built above.
                                    Iterator payloadRowIterator = configDOFromDB.getRows(tableName,(Criteria) tableDetailsCriteria.get(tableName));

                                    while (payloadRowIterator.hasNext()) {
                                        Row payloadRow = (Row) payloadRowIterator.next();

                                        if (payloadRow != null) {
                                            Row clonedPayloadRow = new Row(tableName);
                                            columns = payloadRow.getColumns();

                                            for (int i = 0; i < columns.size(); i++) {
                                                String columnName = (String) columns.get(i);
                                                
                                                // Linking columns are repointed to the clone's ids;
                                                // the excluded column is skipped, and other non-null
                                                // values are copied as they are.
                                                if(columnName.equalsIgnoreCase("CONFIG_DATA_ID")) {
                                                          clonedPayloadRow.set(columnName, clonedConfigDataID);  
                                                }
                                                else if(columnName.equalsIgnoreCase("CONFIG_DATA_ITEM_ID")){
                                                    clonedPayloadRow.set("CONFIG_DATA_ITEM_ID", clonedConfigDataItemRow.get(columnName));
                                                    
                                                }
                                                else if(columnName.equals("RULE_FILTER_ID")){
                                                     clonedPayloadRow.set("RULE_FILTER_ID", bspFilterClone.get(columnName));                                                     
                                                }
                                                else if (columnName.equals(notToBeclonedColumn)) {
                                                    columnName = columnName + "";
                                                    continue;
                                                } else{
                                                    if (payloadRow.get(columnName) != null) {
                                                          clonedPayloadRow.set(columnName, payloadRow.get(columnName));
                                                        }
                                                  }
                                               
                                            }
                                            

                                            cloneConfigDO.addRow(clonedPayloadRow);
                                        }
                                    }
                                }
                            }
                        
                        }
                }
            }
        }
    }

    @Override
    public JSONObject DOToJSONObject(DataObject dataObject, int configId) throws SyMException {
        // Stays an empty object when the data object is empty or has no URLFilter rows.
        JSONObject response = new JSONObject();

        try {
            if (!dataObject.isEmpty()) {
                ConfigRetriever.getInstance();
                String tableName = "URLFilter";

                if ((tableName != null) && (!tableName.isEmpty())) {
                    Iterator iterator = dataObject.getRows(tableName);

                    while (iterator.hasNext()) {
                        String columnName = null;
                        Object columnValue = null;
                        Row payloadRow = (Row) iterator.next();
                        List columns = payloadRow.getColumns();
                        JSONObject temp = new JSONObject();
                        for (int i = 0; i < columns.size(); i++) {
                            columnName = (String) columns.get(i);

                            columnValue = payloadRow.get(columnName);

                            if ((columnName == null) || (columnValue == null)) {
                                continue;
                            } else {
                                temp.put(columnName, columnValue);
                                if (columnName.equalsIgnoreCase("CONFIG_DATA_ITEM_ID")) {
                                    // Rule JSON is fetched by item id; optString gives "" when
                                    // rule_execution_order is absent, so an empty lowercase value
                                    // is written back.
                                    temp.put("rules_json",new RuleCalculator().getRuleJSONForConfigData((Long) columnValue));
                                    String replace = temp.getJSONObject("rules_json").optString("rule_execution_order").toLowerCase();
                                    temp.getJSONObject("rules_json").put("rule_execution_order", replace);
                                }
                                if(columnName.equalsIgnoreCase("CUSTOM_LOGO_PATH")){
                               
                                    // Outside SAS, a stored path is split on backslashes and keeps
                                    // its next-to-last part, the file-id folder; for example,
                                    // "a\custom_logo\42\custom_logo.png" becomes "42". A path
                                    // without backslashes stays as stored, and so does "--".
                                    if(!CustomerInfoUtil.isSAS()){
                                    String logoPath = (String)columnValue;
                                    if(!logoPath.equalsIgnoreCase("--")){
                                         String[] urlSplit = logoPath.split("\\\\");
                                        if(urlSplit.length>1){
                                        temp.put(columnName, urlSplit[urlSplit.length-2]);
                                        } 
                                    }
                                    else{
                                         temp.put(columnName, columnValue);
                                    }
                                   
                                }
                                }
                                

                            }

                        }
                        // Each row replaces the response, so only the last URLFilter row's JSON is
                        // returned.
                        response = temp;
                    }
                }
            }

        } catch (Exception exp) {
            logger.log(Level.SEVERE, null, exp);

            throw new SyMException(1002, exp);
        }
        return response;
    }
}

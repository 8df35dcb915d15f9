/*
 * Scheduler task that recomputes group collection status summaries for collections changed since
 * its last run. On SAS it runs only when a USER_PRESENT cache entry exists. It takes the last
 * computation time, shifted back by 30 seconds, queries collections whose agent-applied time is at
 * or after it and whose profile type is in the BSP policy list, passes them to the summary
 * computation, and then stores this run's start time under BSP_COLLN_STATUS_UPDATE.
 */
package com.me.bmp.server.config.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DMDataSetWrapper;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.me.bmp.server.constants.BMPProfileConstant;
import com.me.bmp.server.status.GroupCollectionStatusSummary;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BSPCommandUpdateTask implements SchedulerExecutionInterface{
    private static final Logger LOGGER = Logger.getLogger("BMPConfigurationLogger");
    

    public BSPCommandUpdateTask() {
    }

    @Override
    public void executeTask(Properties props) {
        LOGGER.log(Level.FINE, "MDMConfigStatusUpdateTask Status Update Task and properties {0}", props);
        // Defaults to true, so a non-SAS setup, or a cache check that throws, still runs the
        // update.
        boolean runScheduler = true;
        try{
            if(CustomerInfoUtil.getInstance().isSAS()){
                // Only a null entry skips the run; a stored Boolean.FALSE still lets it run.
                Boolean isUserPresent = (Boolean) ApiFactoryProvider.getCacheAccessAPI().getCache("USER_PRESENT", 2);
                if(isUserPresent == null){
                    runScheduler = false;
                }
            }
        } catch(Exception e){
            LOGGER.log(Level.SEVERE, "Exception occurred while checking user present",e);
        }
        if(runScheduler){
            LOGGER.log(Level.INFO, "Customer Login available... So Running Scheduler");
            long lastUpdateTime = getLastCollnStatusComputationTime();
            try {
                // Captured before the query and stored only afterwards, so changes made while this
                // run works fall into the next window.
                Long startTime = System.currentTimeMillis();
                List collectionIDList = getModifiedCollectionIDList(lastUpdateTime);
                GroupCollectionStatusSummary.getInstance().computeAndUpdateGroupCollectionStatusSummary(collectionIDList);
                // Reached only when the query and the summary computation both succeed; on either
                // caught exception the stored time is left as it was.
                updateBSPCollnStatusComputationTime(startTime);
            } catch (SyMException ex) {
                LOGGER.log(Level.SEVERE, null, ex);
            } catch (DataAccessException ex) {
                LOGGER.log(Level.SEVERE, null, ex);
            }
        } else {
            LOGGER.log(Level.INFO, "Customer Login not available.. So Scheduler Skipped...");
        }
    }
    
    /**
     * Held per instance; any non-positive value makes the next call load it from the store.
     */
    private long lastCollnStatusComputationTime = -1L;
    private static final String BSP_COLLN_STATUS_UPDATE = "BSP_COLLN_STATUS_UPDATE";
    /**
     * 30 seconds subtracted from the last time so that rows stamped shortly before it are picked
     * up again.
     */
    private static final long LATENCY_VAL = 30000L;
    
    private long getLastCollnStatusComputationTime() {
        // The store is read only while the field is not positive; later calls reuse the held
        // value.
        if (lastCollnStatusComputationTime <= 0) {
            lastCollnStatusComputationTime = SyMUtil.getLastUpdatedTime(BSP_COLLN_STATUS_UPDATE);
            if (lastCollnStatusComputationTime <= 0){
                LOGGER.log(Level.INFO, "No MDM_COLLN_STATUS_UPDATE in DB , will add new entry now");
                // With no BSP entry yet, the general STATUS_UPDATE time is the starting point and
                // a BSP entry with the current time is written.
                lastCollnStatusComputationTime = SyMUtil.getLastUpdatedTime("STATUS_UPDATE");
                updateBSPCollnStatusComputationTime( System.currentTimeMillis( ));                
            }
        }
        // The field itself is lowered, so each call subtracts another 30 seconds: a loaded 100000
        // gives 70000 on the first call and 40000 on the second.
        lastCollnStatusComputationTime = lastCollnStatusComputationTime - LATENCY_VAL;
        return lastCollnStatusComputationTime ;
    }
    
    /**
     * Writes only to the store and returns the argument unchanged; lastCollnStatusComputationTime
     * is not updated here.
     */
    private Long updateBSPCollnStatusComputationTime(Long timetoUpdate) {
        SyMUtil.updateLastUpdatedTime( timetoUpdate, BSP_COLLN_STATUS_UPDATE );
        return timetoUpdate;
    }
    /**
     * Returns distinct collection ids, grouped by id, whose agent-applied time passes the criteria
     * and whose profile type is in the BSP policy list; an error is thrown as SyMException.
     */
    public List getModifiedCollectionIDList(long lastUpdateTime) throws SyMException {
        LOGGER.log(Level.FINE, "Inside getModifiedCollectionIDList Method");
        List collectionList = new ArrayList();
        try {
            SelectQuery selectQuery = new SelectQueryImpl(new Table("CollnToResources"));
            selectQuery.addJoin(new Join("CollnToResources", "ProfileToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("CollnToResources", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("ProfileToCollection", "Profile", new String[]{"PROFILE_ID"}, new String[]{"PROFILE_ID"}, Join.INNER_JOIN));
            Column collectionIdColumn = Column.getColumn("CollnToResources", "COLLECTION_ID");
            selectQuery.addSelectColumn(collectionIdColumn);
            // GREATER_EQUAL includes a row stamped exactly at lastUpdateTime.
            Criteria criteria = new Criteria(Column.getColumn("CollnToResources", "AGENT_APPLIED_TIME"), lastUpdateTime, QueryConstants.GREATER_EQUAL);
            Criteria appProfile =new Criteria(Column.getColumn("Profile", "PROFILE_TYPE"), BMPProfileConstant.BSP_POLICY_LIST, QueryConstants.IN);
            criteria = criteria.and(appProfile);
            selectQuery.setCriteria(criteria);
            // Grouping by collection id yields one row per collection however many resources
            // match.
            selectQuery.setGroupByClause(new GroupByClause(Arrays.asList(new Column[]{collectionIdColumn})));
            DMDataSetWrapper dataSetWrapper = DMDataSetWrapper.executeQuery(selectQuery);
            while (dataSetWrapper.next()) {
                collectionList.add(dataSetWrapper.getValue("COLLECTION_ID"));
            }
        } catch (Exception exp) {
            LOGGER.log(Level.SEVERE, "exception in getModifiedCollectionIDList..." , exp);
            // Every failure, the query's included, is rethrown wrapped with code 1001.
            throw new SyMException(1001, exp);
        }
        LOGGER.log(Level.FINE, "getModifiedCollectionIDList {0}", collectionList);
        return collectionList;
    }
}

/*
 * Builds the table query for managed computers, adding per-computer counts of assigned profiles
 * and of extension-type profiles. setCriteria left-joins two grouped subqueries onto Resource by
 * RESOURCE_ID. It then filters by platform and customer, sets a default sort, selects the two
 * counts and groups by every selected column before applying role-based restrictions.
 * getSelectQuery also keeps only computers whose MANAGED_STATUS equals MANAGED_BY_DC. Both
 * subqueries share their join chain and customer filters and differ only in the profile-type rule,
 * the join type to RecentProfileForResource and the count alias.
 */
package com.me.bmp.viewcontroller.common;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.me.bmp.server.constants.BMPProfileConstant;
import com.me.bmp.server.rbca.RBCAUtil;
import com.me.bmp.server.status.StatusConstants;
import com.me.bmp.webclient.viewcontroller.BSPEmberTableController;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;

import java.util.ArrayList;
import java.util.List;

public class BSPProfileManagedComputerViewController extends BSPEmberTableController {

	@Override
	public void setCriteria(SelectQuery sQuery,ViewContext viewCtx) {
			// The left join keeps computers with no matching profiles; their profile count comes
			// back null rather than the row being dropped.
			Join profileTableJoin = new Join(Table.getTable("Resource"),
					new DerivedTable("profiletable",this.getProfileTableSubQuery()),new String[] { "RESOURCE_ID" },new String[] { "RESOURCE_ID" }, Join.LEFT_JOIN);
			sQuery.addJoin(profileTableJoin);
			
			
			// This is the same left join for extension counts; each derived table groups by
			// RESOURCE_ID, so it holds one row per resource.
			Join extensionTableJoin = new Join(Table.getTable("Resource"),
					new DerivedTable("extensiontable",this.getExtensionTableQuery()),new String[] { "RESOURCE_ID" },new String[] { "RESOURCE_ID" }, Join.LEFT_JOIN);
			sQuery.addJoin(extensionTableJoin);
			
			
			// The two joins are added before the parent's setCriteria runs, so both derived tables
			// are already part of the query when it does.
			super.setCriteria(sQuery, viewCtx);

			String platformType=viewCtx.getRequest().getParameter("platform_type");
			Long customerId=CustomerInfoUtil.getInstance().getCustomerId();

			// A missing parameter or -1 means all platforms; a non-numeric value throws
			// NumberFormatException from parseInt.
			if (platformType != null && Integer.parseInt(platformType) != -1 ) {
				Criteria platformCri = new Criteria(
        			Column.getColumn("Computer", "OS_PLATFORM"), Integer.parseInt(platformType), QueryConstants.EQUAL);
				sQuery.setCriteria(sQuery.getCriteria() != null ? sQuery.getCriteria().and(platformCri) : platformCri);
			}
			// When there is no current customer id, no customer filter is added.
			if (customerId != null) {
				Criteria customerIdCriteria = new Criteria(Column.getColumn("CustomerInfo", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
				sQuery.setCriteria(sQuery.getCriteria() != null ?
                            sQuery.getCriteria().and(customerIdCriteria) : customerIdCriteria);
			}

			//To set the default sort column as Resource.NAME
			if(sQuery.getSortColumns().size() == 0) {
				sQuery.addSortColumn(new SortColumn(
						Column.getColumn("Resource", "NAME"), true));
			}

			// The third argument is the alias under which each count appears in the result.
			Column profileCountColumn = Column.getColumn("profiletable",
					"profilecount","ProfileTable.PROFILECOUNT");
			Column extensionCountColumn = Column.getColumn("extensiontable",
					"extensioncount","ExtensionTable.EXTENSIONCOUNT");
			
			
			sQuery.addSelectColumn(profileCountColumn);
			sQuery.addSelectColumn(extensionCountColumn);
			
			// The clause is built after the count columns are added, so the grouping covers every
			// selected column including both counts, which collapses identical rows produced by
			// the joins.
			GroupByClause grpbyClause = new GroupByClause(sQuery.getSelectColumns());
			sQuery.setGroupByClause(grpbyClause);
			
			// Role-based restrictions are applied last, once all other criteria, sorting and
			// grouping are in place.
			RBCAUtil.getInstance().getRBCAQuery(sQuery);
		}
	
	/**
	 * Adds MANAGED_STATUS equal to MANAGED_BY_DC to the parent's query, ANDing it with any
	 * criteria already present.
	 */
	@Override
    public SelectQuery getSelectQuery(Object data,ViewContext viewCtx) throws Exception {
        SelectQuery sQuery=super.getSelectQuery(data, viewCtx);
        Criteria dcManagedCriteria = new Criteria(Column.getColumn("ManagedComputer","MANAGED_STATUS","ManagedComputer.MANAGED_STATUS"),StatusConstants.MANAGED_BY_DC,QueryConstants.EQUAL);
        sQuery.setCriteria(sQuery.getCriteria() != null ? sQuery.getCriteria().and(dcManagedCriteria) :dcManagedCriteria);
        return sQuery;
    }
	
	
	
	/**
	 * Returns one row per RecentProfileForResource.RESOURCE_ID with the number of distinct
	 * profiles for it. Both the resource side and the profile side are limited to the current
	 * customer, and profile types in BSP_DEFAULT_PROFILE_EXCLUDE are left out.
	 */
	private SelectQuery getProfileTableSubQuery()
	{
		SelectQuery sQuery = new SelectQueryImpl(Table.getTable("Profile"));
		sQuery.addJoin(new Join("Profile", "RecentProfileForResource", new String[] { "PROFILE_ID" }, new String[] { "PROFILE_ID" }, Join.LEFT_JOIN));
		sQuery.addJoin(new Join("RecentProfileForResource", "ManagedResourceBsp", new String[] { "RESOURCE_ID" }, new String[] { "MANAGED_RESOURCE_ID" }, Join.INNER_JOIN));
		sQuery.addJoin(new Join("ManagedResourceBsp", "Resource", new String[] { "MANAGED_RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
		sQuery.addJoin(new Join("Profile", "ProfileToCustomerRel", new String[] { "PROFILE_ID" }, new String[] { "PROFILE_ID" }, Join.INNER_JOIN));
		// The distinct count counts a profile once per resource even if the joins yield it on
		// several rows.
		Column selectColumn = Column.getColumn("Profile", "PROFILE_ID").distinct()
		.count();
		selectColumn.setColumnAlias("profilecount");
		sQuery.addSelectColumn(selectColumn);
		Column resourceIdColumn = Column.getColumn("RecentProfileForResource", "RESOURCE_ID","RESOURCE_ID");
		sQuery.addSelectColumn(resourceIdColumn);
		
		Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
		
		Criteria resourceCustomerIdCriteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
		
		Criteria profileResourceCustomerIdCriteria = new Criteria(Column.getColumn("ProfileToCustomerRel", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);

		
		sQuery.setCriteria(resourceCustomerIdCriteria.and(profileResourceCustomerIdCriteria).and(new Criteria(Column.getColumn("Profile", "PROFILE_TYPE"), BMPProfileConstant.BSP_DEFAULT_PROFILE_EXCLUDE, QueryConstants.NOT_IN)));
		
		// Grouping only by the resource id makes the count per resource; for example, a resource
		// whose rows carry profiles 5, 5 and 8 gets a count of 2.
		List<Column> groupByColumns=new ArrayList<Column>();
		groupByColumns.add(resourceIdColumn);
		GroupByClause grpbyClause = new GroupByClause(groupByColumns);
		sQuery.setGroupByClause(grpbyClause);
		
		// Role-based restrictions also apply inside the subquery, so the counts cover only rows
		// the restricted query returns.
		RBCAUtil.getInstance().getRBCAQuery(sQuery);
		return sQuery;
	}
	
	
	
	/**
	 * Has the same shape as the profile subquery, but uses an inner join from Profile and keeps
	 * only profile types in BSP_EXTENSION_TYPES; the count is aliased extensioncount to match the
	 * outer select.
	 */
	private SelectQuery getExtensionTableQuery()
	{
		SelectQuery sQuery = new SelectQueryImpl(Table.getTable("Profile"));
		sQuery.addJoin(new Join("Profile", "RecentProfileForResource", new String[] { "PROFILE_ID" }, new String[] { "PROFILE_ID" }, Join.INNER_JOIN));
		sQuery.addJoin(new Join("RecentProfileForResource", "ManagedResourceBsp", new String[] { "RESOURCE_ID" }, new String[] { "MANAGED_RESOURCE_ID" }, Join.INNER_JOIN));
		sQuery.addJoin(new Join("ManagedResourceBsp", "Resource", new String[] { "MANAGED_RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
		sQuery.addJoin(new Join("Profile", "ProfileToCustomerRel", new String[] { "PROFILE_ID" }, new String[] { "PROFILE_ID" }, Join.INNER_JOIN));
		Column selectColumn = Column.getColumn("Profile", "PROFILE_ID").distinct()
		.count();
		selectColumn.setColumnAlias("extensioncount");
		sQuery.addSelectColumn(selectColumn);
		
		Column resourceIdColumn = Column.getColumn("RecentProfileForResource", "RESOURCE_ID","RESOURCE_ID");
		sQuery.addSelectColumn(resourceIdColumn);
		
		Long customerId = CustomerInfoUtil.getInstance().getCustomerId();

		Criteria resourceCustomerIdCriteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
		
		Criteria profileResourceCustomerIdCriteria = new Criteria(Column.getColumn("ProfileToCustomerRel", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);

		
		sQuery.setCriteria(resourceCustomerIdCriteria.and(profileResourceCustomerIdCriteria).and(new Criteria(Column.getColumn("Profile", "PROFILE_TYPE"), BMPProfileConstant.BSP_EXTENSION_TYPES, QueryConstants.IN)));	
		
		List<Column> groupByColumns=new ArrayList<Column>();
		groupByColumns.add(resourceIdColumn);
		GroupByClause grpbyClause = new GroupByClause(groupByColumns);
		sQuery.setGroupByClause(grpbyClause);
		RBCAUtil.getInstance().getRBCAQuery(sQuery);
		return sQuery;
	}
}

/*
 * Answers two yes/no questions about a resource id by querying ManagedComputer joined to
 * ManagedResourceBsp and checking whether any row comes back. Both methods build the same query
 * shape and differ only in join type and in the extra criteria taken from BMPCriteria.
 */
package com.me.bmp.server.som;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.me.bmp.util.BMPCriteria;

public class BMPSOMHandler {
	/**
	 * To check whether resource id is a managed computer.
	 */
	public static boolean isManagedComputer(Long resourceId) throws DataAccessException
	{
		SelectQuery sq = new SelectQueryImpl(Table.getTable("ManagedComputer"));
		// An inner join drops computers with no ManagedResourceBsp row, so only those with a
		// matching row can count as managed.
		sq.addJoin(new Join("ManagedComputer","ManagedResourceBsp",
			      new String[] { "RESOURCE_ID" }, new String[] { "MANAGED_RESOURCE_ID" }, Join.INNER_JOIN)); 
		sq.addSelectColumn(new Column(null,"*"));
		// The resource id match is combined with the managed criteria, so a row must satisfy both
		// before the method returns true.
		sq.setCriteria(new Criteria(new Column("ManagedComputer","RESOURCE_ID"),resourceId,QueryConstants.EQUAL).and(BMPCriteria.getManagedCriteria()));
		
		DataObject dO = DataAccess.get(sq);
		
		// A null DataObject is treated the same as an empty result and yields false.
		if (dO != null && (!dO.isEmpty())) {
			return true;
		}
		return false;
	}

	/**
	 * To check whether resource id is computer yet to be enabled
	 * @throws DataAccessException
	 */
	public static boolean isComputerYetToEnable(Long resourceId) throws DataAccessException {
		
		SelectQuery sq = new SelectQueryImpl(Table.getTable("ManagedComputer"));
		// A left join keeps computers that have no ManagedResourceBsp row, so the yet-to-enable
		// criteria still sees them.
		sq.addJoin(new Join("ManagedComputer","ManagedResourceBsp",
			      new String[] { "RESOURCE_ID" }, new String[] { "MANAGED_RESOURCE_ID" }, Join.LEFT_JOIN)); 
		sq.addSelectColumn(new Column(null,"*"));
		sq.setCriteria(new Criteria(new Column("ManagedComputer","RESOURCE_ID"),resourceId,QueryConstants.EQUAL).and(BMPCriteria.getYetToEnableCriteria()));
		
		DataObject dO = DataAccess.get(sq);
		
		if (dO != null && (!dO.isEmpty())) {
			return true;
		}
		return false;
	}
}

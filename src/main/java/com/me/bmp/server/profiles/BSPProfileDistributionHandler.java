/*
 * Contract for distributing a collection to one kind of target: implementations attach and detach
 * it from Properties and report, as a raw Map, the managed resources a profile's collection is
 * assigned to.
 */
package com.me.bmp.server.profiles;

import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.persistence.DataAccessException;

import java.util.Map;
import java.util.Properties;

/**
 * Distributes a collection to one kind of target, devices or groups.
 */
public abstract class BSPProfileDistributionHandler {

    public abstract void associateCollectionForResource(Properties properties);

    public abstract void disassociateCollectionForResource(Properties properties);

    public abstract Map getManagedResourcesAssignedForProfile(Long collectionId) throws DataAccessException, QueryConstructionException;
}

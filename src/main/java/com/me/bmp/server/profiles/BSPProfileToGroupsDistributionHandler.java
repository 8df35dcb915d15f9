/*
 * Routes the three distribution hooks of BSPProfileDistributionHandler to group-level calls.
 * Association and disassociation go through the group methods of the BMPProfileAssociateHandler
 * singleton. The managed-resource lookup asks BMPProfileUtil for the groups assigned to a
 * collection.
 */
package com.me.bmp.server.profiles;

import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.persistence.DataAccessException;
import com.me.bmp.server.config.BMPProfileAssociateHandler;
import com.me.bmp.server.config.BMPProfileUtil;

import java.util.Map;
import java.util.Properties;

public class BSPProfileToGroupsDistributionHandler extends BSPProfileDistributionHandler {

    @Override
    public void associateCollectionForResource(final Properties proProperties) {
        BMPProfileAssociateHandler.getInstance().associateCollectionForGroup(proProperties);
    }

    @Override
    public void disassociateCollectionForResource(final Properties proProperties) {
        BMPProfileAssociateHandler.getInstance().disAssociateCollectionForGroup(proProperties);
    }
    
    @Override
    public Map getManagedResourcesAssignedForProfile(Long collectionId) throws DataAccessException, QueryConstructionException{
        // A new utility instance is made on each call, so the handler itself holds no state.
        return new BMPProfileUtil().getManagedGroupsAssignedForProfile(collectionId);
    }
}

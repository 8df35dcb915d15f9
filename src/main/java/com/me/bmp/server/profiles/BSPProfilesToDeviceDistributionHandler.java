/*
 * Routes the three distribution hooks of BSPProfileDistributionHandler to device-level calls.
 * Association and disassociation use the resource methods of the BMPProfileAssociateHandler
 * singleton. The lookup returns the devices that BMPProfileUtil reports as assigned to a
 * collection.
 */
package com.me.bmp.server.profiles;

import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.persistence.DataAccessException;
import com.me.bmp.server.config.BMPProfileAssociateHandler;
import com.me.bmp.server.config.BMPProfileUtil;

import java.util.Map;
import java.util.Properties;

public class BSPProfilesToDeviceDistributionHandler extends BSPProfileDistributionHandler {

   @Override
    public void associateCollectionForResource(final Properties proProperties) {
        BMPProfileAssociateHandler.getInstance().associateCollectionForResource(proProperties);
    }

    @Override
    public void disassociateCollectionForResource(final Properties proProperties) {
        BMPProfileAssociateHandler.getInstance().disAssociateCollectionForResource(proProperties);
    }

    @Override
    public Map getManagedResourcesAssignedForProfile(Long collectionId) throws DataAccessException, QueryConstructionException{
        // A new utility instance is made on each call, so the handler itself holds no state.
        return new BMPProfileUtil().getManagedDevicesAssignedForProfile(collectionId);
    }
}

package com.me.bmp.server.util;

import com.adventnet.sym.server.deploy.DCMetaDataUtil;

import java.io.File;

/**
 * Per-customer folder, under the host's client data folder, for files the module keeps such as uploaded logos.
 */
public class BSPMetaDataUtil {

    private static final BSPMetaDataUtil INSTANCE = new BSPMetaDataUtil();

    public static BSPMetaDataUtil getInstance() {
        return INSTANCE;
    }

    public String getClientDataDir(Long customerId) {
        // For example, customer 5 gives "<client data folder>/5". A null id gives a folder named
        // "null".
        return DCMetaDataUtil.getInstance().getClientDataParentDir() + File.separator + customerId;
    }

    /** The same folder named from the client data folder's own name on, as stored in rows. */
    public String getClientDataDirRelative(Long customerId) {
        // For a client data folder named "data", customer 5 gives "data/5".
        return new File(DCMetaDataUtil.getInstance().getClientDataParentDir()).getName() + File.separator + customerId;
    }
}

/*
 * Contract for objects that supply a key-to-name mapping table.
 */
package com.me.bmp.server.inv.util;

import java.util.HashMap;

public interface JsonTableMapper {

    public HashMap getMapper();

}

/*
 * A single-constant enum implementing JerseyControllerLoader.Provider.
 */
package com.me.bmp.server.api.jersey;

import com.me.ems.framework.common.core.JerseyControllerLoader;

public enum BMPProvider implements JerseyControllerLoader.Provider
{
	BMPAPI
    ;

    private BMPProvider()
    {
    }
}

package com.me.bmp.server.factory;

/**
 * Implementations are looked up through BSPAPIFactoryProvider by the class named under
 * BSP_UTIL_HANDLER_CLASS.
 */
public interface BSPAPIFactory {
}

package com.me.bmp.server.extension.crxhandler;

/**
 * Base of the per-browser extension package processors.
 */
public class DefaultExtensionProcessor {
}

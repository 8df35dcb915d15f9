/*
 * Chromium processor that adds no members and inherits all DefaultExtensionProcessor behavior.
 */
package com.me.bmp.server.extension.crxhandler.chromium;

import com.me.bmp.server.extension.crxhandler.DefaultExtensionProcessor;

public class ChromiumExtensionProcessor extends DefaultExtensionProcessor{
}

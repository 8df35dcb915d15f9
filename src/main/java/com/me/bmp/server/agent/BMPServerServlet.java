package com.me.bmp.server.agent;

import com.me.bmp.server.config.BMPDeviceRequestServlet;

/**
 * Names the logger the agent servlets log their failures to.
 */
public class BMPServerServlet extends BMPDeviceRequestServlet {
}

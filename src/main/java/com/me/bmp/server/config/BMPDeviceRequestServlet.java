/*
 * A servlet with no members of its own, so only HttpServlet's behaviour applies.
 */
package com.me.bmp.server.config;

import javax.servlet.http.HttpServlet;

public class BMPDeviceRequestServlet
extends HttpServlet
{
}

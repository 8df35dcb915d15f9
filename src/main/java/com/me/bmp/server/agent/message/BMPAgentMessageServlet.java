/*
 * Handles agent messages sent by HTTP POST. The JSON text arrives in the request parameter
 * zoho-inputstream and is parsed, then handed to a new MessageProcessor. The same JSON object is
 * then written back as the response body. Failures in parsing or processing are logged at SEVERE
 * and not rethrown.
 */
package com.me.bmp.server.agent.message;

import com.me.bmp.server.agent.BMPServerServlet;
import com.me.bmp.server.config.BMPDeviceRequestServlet;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class BMPAgentMessageServlet extends BMPDeviceRequestServlet {

    Logger logger = Logger.getLogger("BMPConfigurationLogger");
    Logger invLogger = Logger.getLogger("BMPInventoryLogger");

    @Override
    public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        super.service(request, response);
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
            JSONObject requestData = new JSONObject(request.getParameter("zoho-inputstream"));
            // The reply is serialized from requestData after processing, so any keys the processor
            // adds to this object appear in the response.
            new MessageProcessor().processMessage(requestData);
            // The servlet API requires setBufferSize before any content is written, which is why
            // it comes ahead of the write below.
            response.setBufferSize(requestData.toString().length());
            response.getWriter().write(requestData.toString());
            response.setContentType("application/json");
        } catch (JSONException ex) {
            // A JSONException from parsing the parameter or from processing ends here, is logged
            // and is swallowed.
            Logger.getLogger(BMPServerServlet.class.getName()).log(Level.SEVERE, null, ex);
        } catch (Exception ex) {
            Logger.getLogger(BMPServerServlet.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}

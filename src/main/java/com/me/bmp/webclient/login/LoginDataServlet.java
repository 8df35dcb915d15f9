/*
 * Answers an HTTP request with one JSON object of login-page data. It includes demo and MSP flags,
 * license type, password-change state, localized support links, the HTTPS setting, first-login and
 * login-count values, build number and locale. Products whose code lacks "BMP" also get the add-on
 * service flag and whether that add-on applies. The object is written only after every value is
 * gathered, so any failure leaves the body empty and surfaces as a ServletException.
 */
package com.me.bmp.webclient.login;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.devicemanagement.framework.server.util.EMSProductUtil;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginDataServlet extends HttpServlet {
    /**
     * Shared by every request this servlet instance serves, and used only to log failures.
     */
    Logger logger = Logger.getLogger("BMPConfigurationLogger");
    
    /**
     * Overriding service rather than doGet or doPost makes every HTTP method return the same data.
     */
    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        JSONObject jsonObject = new JSONObject();
        try{
            
            jsonObject.put("is_demo_mode", ApiFactoryProvider.getDemoUtilAPI().isDemoMode());
            jsonObject.put("is_msp", CustomerInfoUtil.getInstance().isMSP());
            jsonObject.put("license_type", LicenseProvider.getInstance().getLicenseType());
            String adminPasswordChanged = SyMUtil.getSyMParameter("IS_PASSWORD_CHANGED");
            // Only a null or "false" parameter (any case) reports "false". For example, "FALSE"
            // gives "false" and "yes" gives "true". The value is written as a string, not a JSON
            // boolean.
            if (adminPasswordChanged!=null &&!adminPasswordChanged.equalsIgnoreCase("false")) {
                jsonObject.put("is_password_changed", "true");
            }
            else{
                    jsonObject.put("is_password_changed", "false");
            }
            // Each support link is looked up by message key with an empty argument array.
            jsonObject.put("get_quote", I18N.getMsg("bsp.support.GET_QUOTE_URL",new Object[0]));
            jsonObject.put("forums", I18N.getMsg("bsp.support.FORUMS_URL",new Object[0]));
            jsonObject.put("blogs", I18N.getMsg("bsp.support.BLOGS_URL",new Object[0]));
            jsonObject.put("website", I18N.getMsg("bsp.support.WEBSITE",new Object[0]));
            jsonObject.put("user_guide", I18N.getMsg("bsp.support.HELP_URL",new Object[0]));
            jsonObject.put("https_enabled",SyMUtil.getSyMParameter("ENABLE_HTTPS"));
            // first_login is true exactly when the "ll" installation property is empty.
            jsonObject.put("first_login", (SyMUtil.getInstallationProperty("ll").equalsIgnoreCase("")));
            // The login count is 0 when "lc" is empty; a non-numeric value throws, and the error
            // is logged and passed on below so nothing is written.
            jsonObject.put("login_count", (SyMUtil.getInstallationProperty("lc").equalsIgnoreCase("")?0:Integer.parseInt(SyMUtil.getInstallationProperty("lc"))));
            jsonObject.put("build_number", SyMUtil.getProductProperty("buildnumber"));
            // The add-on fields are added only when the product code does not contain "BMP".
            if (!(EMSProductUtil.getEMSProductCode().contains("BMP"))) { 
                String bspApplicable = "false";
                jsonObject.put("bspaddon_service",SyMUtil.getSyMParameter("bspaddon_service"));
                Boolean bspAddonEnabled = true;
                int managedCompCount = SoMUtil.getInstance().getManagedComputersCount(null);
                SyMUtil.getInstance();
                // A missing or non-numeric max count throws here, so no response body is written
                // and the request fails.
                int bspMaxCompCount = Integer.parseInt(SyMUtil.getSyMParameter("bsp_addon_max_computer_count"));
                String bspaddon_service=SyMUtil.getSyMParameter("bspaddon_service");
                if (bspaddon_service != null && bspaddon_service.equalsIgnoreCase("true")) {
                    // bspAddonEnabled is set to true above, so is_bsp_applicable is "true"
                    // whenever bspaddon_service is "true" in any case, and "false" otherwise.
                    if (bspAddonEnabled || CustomerInfoUtil.getInstance().isMSP() || (managedCompCount <= bspMaxCompCount)) {
                        bspApplicable = "true";
                    }
                 }
                 jsonObject.put("is_bsp_applicable", bspApplicable);
            }
            jsonObject.put("locale", I18N.getLocale().toString());
            // For a US English locale, for example, locale holds "en_US" and language_tag holds
            // "en-US".
            jsonObject.put("language_tag", I18N.getLocale().toLanguageTag());
            response.setContentType("application/JSON");
            // Exceptions are logged and passed on to the container, which answers with an error.
            response.getWriter().write(""+jsonObject);
        }catch(JSONException ex) {
            logger.log(Level.SEVERE, " ---------- JSONException Occurred ---------- ", ex);
            throw new ServletException(ex);
        }catch(Exception ex) {
            logger.log(Level.SEVERE, " ---------- Exception Occurred ---------- ", ex);
            throw new ServletException(ex);
        }
    }
}

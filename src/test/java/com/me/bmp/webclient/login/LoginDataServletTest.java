/*
 * Calls LoginDataServlet.service with proxy request and response objects and parses the written
 * body as the login page JSON. Host settings come from two places. System properties are cleared
 * after each test. SyMParameter rows are upserted by tests and reset in finally blocks, because
 * the table outlives a single test.
 */
package com.me.bmp.webclient.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

public class LoginDataServletTest {

    /**
     * Set by the response proxy when the servlet calls setContentType. JUnit 4 creates a new
     * instance per test, so it starts null each time.
     */
    private String contentType;

    @After
    public void clearHostSettings() {
        System.clearProperty("installation.ll");
        System.clearProperty("installation.lc");
        System.clearProperty("host.product_code");
    }

    private String get() throws Exception {
        StringWriter body = new StringWriter();
        PrintWriter writer = new PrintWriter(body);
        // Every request call returns null, so the servlet sees no parameters, headers or session.
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {HttpServletRequest.class}, (proxy, method, args) -> null);
        HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {HttpServletResponse.class}, (proxy, method, args) -> {
                    // Only getWriter and setContentType are handled; every other response call is
                    // ignored and returns null.
                    if (method.getName().equals("getWriter")) {
                        return writer;
                    }
                    if (method.getName().equals("setContentType")) {
                        contentType = (String) args[0];
                    }
                    return null;
                });
        new LoginDataServlet().service(request, response);
        writer.flush();
        return body.toString();
    }

    private static void setParameter(String name, String value) throws Exception {
        try (Connection connection = RelationalAPI.getInstance().getConnection();
                PreparedStatement statement = connection.prepareStatement(
                        "MERGE INTO SyMParameter (PARAM_NAME, PARAM_VALUE) KEY(PARAM_NAME) VALUES (?, ?)")) {
            statement.setString(1, name);
            statement.setString(2, value);
            statement.executeUpdate();
        }
    }

    @Test
    public void servesTheLoginPageDataOfAFreshInstallation() throws Exception {
        // With no parameter changed and no installation property set, the values below are what a
        // fresh installation reports.
        JSONObject data = new JSONObject(get());

        assertEquals("application/JSON", contentType);
        assertEquals("T", data.getString("license_type"));
        assertFalse(data.getBoolean("is_msp"));
        assertFalse(data.getBoolean("is_demo_mode"));
        assertEquals("false", data.getString("is_password_changed"));
        assertEquals("false", data.getString("https_enabled"));
        assertTrue(data.getBoolean("first_login"));
        assertEquals(0, data.getInt("login_count"));
        assertEquals("1000", data.getString("build_number"));
        assertEquals("bsp.support.HELP_URL", data.getString("user_guide"));
        assertEquals("en_US", data.getString("locale"));
        assertEquals("en-US", data.getString("language_tag"));
        assertFalse("the add-on fields are only for products without BMP", data.has("is_bsp_applicable"));
    }

    @Test
    public void reportsAChangedPasswordAndTheLoginsSoFar() throws Exception {
        setParameter("IS_PASSWORD_CHANGED", "true");
        // With installation.ll set and installation.lc at 3, first_login turns false and
        // login_count reports 3.
        System.setProperty("installation.ll", "1700000000000");
        System.setProperty("installation.lc", "3");
        try {
            JSONObject data = new JSONObject(get());
            assertEquals("true", data.getString("is_password_changed"));
            assertFalse(data.getBoolean("first_login"));
            assertEquals(3, data.getInt("login_count"));
        } finally {
            // Reset so the other tests in the class still see false.
            setParameter("IS_PASSWORD_CHANGED", "false");
        }
    }

    @Test
    public void addsTheAddOnFieldsForOtherProducts() throws Exception {
        // With product code DCEE the add-on fields appear, and is_bsp_applicable stays false until
        // bspaddon_service is set to true.
        System.setProperty("host.product_code", "DCEE");
        assertEquals("false", new JSONObject(get()).getString("is_bsp_applicable"));

        setParameter("bspaddon_service", "true");
        try {
            JSONObject data = new JSONObject(get());
            assertEquals("true", data.getString("bspaddon_service"));
            assertEquals("true", data.getString("is_bsp_applicable"));
        } finally {
            setParameter("bspaddon_service", "false");
        }
    }

    @Test(expected = ServletException.class)
    public void failsWhenTheLoginCountIsNotANumber() throws Exception {
        // A login count that is not a number makes service throw ServletException.
        System.setProperty("installation.lc", "many");
        get();
    }
}

/*
 * Tests NativeHostController for customer 7: adding hosts by name, listing them with search,
 * offset, limit and skip-token paging, and refusing bad input. Refusals are checked by passing the
 * thrown APIException through BSPExceptionMapper, as a request would see it, and reading the error
 * code from the JSON body.
 */
package com.me.bmp.server.api.controller.nativehost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.me.bmp.server.api.common.APIException;
import com.me.bmp.server.api.common.filter.BSPExceptionMapper;
import com.me.bmp.server.api.controller.TestApi.Call;
import com.me.bmp.server.api.controller.TestUriInfo;

import java.util.Collections;

import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

public class NativeHostControllerTest {

    /**
     * JUnit makes a new instance per test, so both tests start with a fresh controller.
     */
    private final NativeHostController controller = new NativeHostController();

    @BeforeClass
    public static void signIn() {
        System.setProperty("host.customer_id", "7");
    }

    @Test
    public void addListSearchAndPage() throws Exception {
        JSONObject added = controller.addNativeHost(Collections.singletonMap("name", "com.example.signer"));
        controller.addNativeHost(Collections.singletonMap("name", "com.example.agent"));
        // Adding an existing name returns the existing row's Id instead of creating a second host.
        assertEquals("adding a known name again finds it", added.getLong("Id"),
                controller.addNativeHost(Collections.singletonMap("name", "com.example.signer")).getLong("Id"));

        JSONObject all = controller.getNativeHosts(TestUriInfo.of("native_hosts"));
        JSONArray hosts = all.getJSONArray("native-hosts");
        assertEquals(2, hosts.length());
        // Two hosts, with agent listed before signer.
        assertEquals("com.example.agent", hosts.getJSONObject(0).getString("Name"));
        assertEquals(2, all.getJSONObject("paging").getInt("total"));

        // Upper-case "SIGN" matches "com.example.signer", so the search ignores case.
        hosts = controller.getNativeHosts(TestUriInfo.of("native_hosts", "search", "SIGN")).getJSONArray("native-hosts");
        assertEquals(1, hosts.length());
        assertEquals(added.getLong("Id"), hosts.getJSONObject(0).getLong("Id"));

        // Offset 1 with limit 1 gives the second of the two hosts; as the last page it has a
        // previous link but no next.
        JSONObject page = controller.getNativeHosts(TestUriInfo.of("native_hosts", "limit", "1", "offset", "1"));
        assertEquals("com.example.signer", page.getJSONArray("native-hosts").getJSONObject(0).getString("Name"));
        assertFalse(page.getJSONObject("paging").has("next"));
        String previous = page.getJSONObject("paging").getString("previous");
        // Takes everything after "skip-token=", which is 11 characters long: indexOf gives the
        // start of the key, and +11 lands on the token's first character.
        String token = previous.substring(previous.indexOf("skip-token=") + 11);
        // Following the previous token returns just the first host, agent.
        page = controller.getNativeHosts(TestUriInfo.of("native_hosts", "skip-token", token));
        assertEquals("com.example.agent", page.getJSONArray("native-hosts").getJSONObject(0).getString("Name"));
        assertEquals(1, page.getJSONArray("native-hosts").length());
    }

    @Test
    public void emptyNameAndBadPagingAreRefused() throws Exception {
        // A blank name is refused with error code "400"; a negative offset, a zero limit and an
        // unparseable token are refused with IAM0017.
        assertRefused(() -> controller.addNativeHost(Collections.singletonMap("name", " ")), "400");
        assertRefused(() -> controller.getNativeHosts(TestUriInfo.of("native_hosts", "offset", "-1")), "IAM0017");
        assertRefused(() -> controller.getNativeHosts(TestUriInfo.of("native_hosts", "limit", "0")), "IAM0017");
        assertRefused(() -> controller.getNativeHosts(TestUriInfo.of("native_hosts", "skip-token", "not a token")), "IAM0017");
    }

    /**
     * Fails the test if call returns normally; otherwise it maps the APIException to a Response
     * and expects HTTP 400 with the given error_code in its JSON string entity. Other exception
     * types are not caught, so they end the test as errors.
     */
    private static void assertRefused(Call call, String code) throws Exception {
        try {
            call.run();
            fail("accepted");
        } catch (APIException ex) {
            Response response = new BSPExceptionMapper().toResponse(ex);
            assertEquals(400, response.getStatus());
            assertEquals(code, new JSONObject((String) response.getEntity()).getString("error_code"));
        }
    }
}

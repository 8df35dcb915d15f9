/*
 * Saves managed bookmarks, including a nested folder, as a profile payload and reads them back. It
 * then replaces them through modifyPayload. The checks cover the upper-case keys in the stored
 * form and the WebDomains rows made from the bookmark URLs.
 */
package com.me.bmp.server.bookmarkmanager;

import static com.me.bmp.TestDb.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.me.bmp.server.api.controller.profiles.ProfilesController;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Managed bookmarks saved and read back as a payload through ProfilesController. */
public class BookmarkHandlerTest {

    ProfilesController profiles = new ProfilesController();

    /**
     * The second entry has children and no url, so it is a folder, and the first URL has a path
     * and a query string that the handler splits apart.
     */
    static final String BOOKMARKS = "[{\"name\":\"Guide\",\"url\":\"https://docs.example.com/guide?lang=en\"},"
            + "{\"name\":\"Tools\",\"children\":[{\"name\":\"Status\",\"url\":\"https://status.example.com\"}]}]";

    /**
     * Takes the first payload only, because each profile in this test holds a single bookmarks
     * payload.
     */
    JSONObject bookmarks(Long profileId) throws Exception {
        return profiles.getProfile(profileId).getJSONArray("payloads").getJSONObject(0);
    }

    @Test
    public void saveReadBackAndReplaceBookmarks() throws Exception {
        JSONObject created = (JSONObject) profiles.addProfile(new JSONObject("{\"profile_name\":\"Bookmarks\",\"profile_type\":64005,"
                + "\"payloads\":{\"bookmarks\":{\"bookmark_bar_enabled\":1,\"bookmarks\":" + BOOKMARKS + "}}}").toMap()).getEntity();
        Long profileId = created.getLong("PROFILE_ID");
        JSONObject payload = bookmarks(profileId);
        assertEquals(1, payload.getInt("BOOKMARK_BAR_ENABLED"));
        // Keys come back upper-cased; similar() compares the objects without caring about key
        // order.
        assertTrue(new JSONArray("[{\"NAME\":\"Guide\",\"URL\":\"https://docs.example.com/guide?lang=en\"},"
                + "{\"NAME\":\"Tools\",\"CHILDREN\":[{\"NAME\":\"Status\",\"URL\":\"https://status.example.com\"}]}]").similar(payload.getJSONArray("BOOKMARKS")));
        // The guide URL is stored split into its host, its path and its query.
        assertEquals(1L, sql("SELECT COUNT(*) FROM WebDomains WHERE WEB_DOMAIN_NAME = 'docs.example.com' AND URL_PATH = '/guide' AND URL_PARAMS = 'lang=en' AND PROTOCOL = 2"));

        // The new list replaces the old one as a whole, so Guide and the Tools folder are dropped.
        profiles.modifyPayload(profileId, payload.getLong("payload_id"), new JSONObject("{\"bookmark_bar_enabled\":0,\"bookmarks\":[{\"name\":\"Status\",\"url\":\"https://status.example.com\"}]}").toMap());
        payload = bookmarks(profileId);
        assertEquals(0, payload.getInt("BOOKMARK_BAR_ENABLED"));
        assertTrue(new JSONArray("[{\"NAME\":\"Status\",\"URL\":\"https://status.example.com\"}]").similar(payload.getJSONArray("BOOKMARKS")));
        // Status was saved in both requests but still has one row, so its domain row is reused and
        // not duplicated.
        assertEquals(1L, sql("SELECT COUNT(*) FROM WebDomains WHERE WEB_DOMAIN_NAME = 'status.example.com'"));
    }
}

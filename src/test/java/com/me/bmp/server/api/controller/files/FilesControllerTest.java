/*
 * Adds two file types through FilesController and checks that getFileTypes filters by a search
 * string. It also checks paging: limit, total, and a next link carrying a skip-token.
 */
package com.me.bmp.server.api.controller.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.me.bmp.server.api.controller.TestUriInfo;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

public class FilesControllerTest {

    @BeforeClass
    public static void signIn() {
        // Sets host.customer_id once, before any test in the class runs.
        System.setProperty("host.customer_id", "7");
    }

    @Test
    public void addTwoThenListWithSearchAndPaging() throws Exception {
        FilesController controller = new FilesController();
        JSONObject pdf = controller.addFileType(Collections.singletonMap("file_type", "pdf"));
        controller.addFileType(Collections.singletonMap("file_type", "docx"));
        assertEquals("pdf", pdf.getString("file_type"));
        assertTrue(pdf.getLong("file_type_id") > 0);

        // "pd" matches only pdf; the listing returns its id as a string, hence the String.valueOf
        // comparison.
        JSONObject found = controller.getFileTypes(TestUriInfo.of("files/file_types", "search", "pd"));
        JSONArray types = found.getJSONArray("fileTypes");
        assertEquals(1, types.length());
        assertEquals(String.valueOf(pdf.getLong("file_type_id")), types.getJSONObject(0).getString("file_type_id"));

        // With limit 1 the single item is docx, so the listing puts docx before pdf; total still
        // counts both, and next points at the same path with a skip-token.
        JSONObject page = controller.getFileTypes(TestUriInfo.of("files/file_types", "limit", "1"));
        assertEquals("docx", page.getJSONArray("fileTypes").getJSONObject(0).getString("file_type"));
        assertEquals(2, page.getJSONObject("paging").getInt("total"));
        assertTrue(page.getJSONObject("paging").getString("next").startsWith("http://localhost:8080/api/files/file_types?skip-token="));
    }
}

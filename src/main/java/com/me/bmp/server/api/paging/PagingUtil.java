/*
 * Holds one page window (limit and offset) plus the sort and search settings, taken either from
 * explicit parameters or from a skip token, which is URL-safe Base64 of a JSON object. Both
 * constructors end in init, so every instance has passed the same checks. getPagingJSON reports
 * the window for a known total and builds next and previous links through link, which encodes a
 * token in the same format the token constructor reads, with only the offset changed.
 */
package com.me.bmp.server.api.paging;

import com.me.bmp.server.api.common.APIException;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.JSONObject;

/**
 * Paging of a list request: offset and limit, or a skip token carrying them, and the paging block
 * with the links to the next and previous pages.
 */
public class PagingUtil {

    private int limit;
    private int offset;
    private String orderBy;
    private String sortOrder;
    private String searchField;
    private String searchKey;
    private final String requestURL;

    public PagingUtil(String skipToken, String requestURL) {
        this.requestURL = requestURL;
        JSONObject token;
        try {
            // Any failure (null or malformed Base64, bytes that are not a JSON object) becomes the
            // same APIException as bad explicit parameters.
            token = new JSONObject(new String(Base64.getUrlDecoder().decode(skipToken), StandardCharsets.UTF_8));
        } catch (Exception ex) {
            throw new APIException("IAM0017");
        }
        // Missing limit or offset default to -1, so a token without them fails the checks in init.
        init(token.optInt("limit", -1), token.optInt("offset", -1), token.optString("orderby", null),
                token.optString("sortorder", null), token.optString("searchfield", null), token.optString("searchkey", null));
    }

    public PagingUtil(Integer limit, Integer offset, String orderBy, String sortOrder, String searchField, String searchKey, String requestURL) {
        this.requestURL = requestURL;
        init(limit, offset, orderBy, sortOrder, searchField, searchKey);
    }

    private void init(Integer limit, Integer offset, String orderBy, String sortOrder, String searchField, String searchKey) {
        // The window needs limit of at least 1 and offset of at least 0; a null from the explicit
        // constructor is rejected here too.
        if (limit == null || offset == null || limit < 1 || offset < 0) {
            throw new APIException("IAM0017");
        }
        this.limit = limit;
        this.offset = offset;
        this.orderBy = orderBy;
        this.sortOrder = sortOrder;
        this.searchField = searchField;
        this.searchKey = searchKey;
    }

    /**
     * 1-based index of the first row of the page, as Range takes it.
     */
    public int getStartIndex() {
        return offset + 1;
    }

    public int getLimit() {
        return limit;
    }

    public JSONObject getPagingJSON(int total) {
        JSONObject paging = new JSONObject();
        paging.put("total", total);
        paging.put("limit", limit);
        paging.put("offset", offset);
        // Example with limit 20 and total 45: offset 20 gives next at 40 (40 < 45) and previous at
        // max(0, 20 - 20) = 0; offset 40 gives no next (60 ≥ 45) and previous at 20.
        if (offset + limit < total) {
            paging.put("next", link(offset + limit));
        }
        if (offset > 0) {
            // Capping by total keeps previous in range after an overshoot: offset 100, limit 20,
            // total 45 gives max(0, 45 - 20) = 25.
            paging.put("previous", link(Math.max(0, Math.min(offset, total) - limit)));
        }
        return paging;
    }

    private String link(int newOffset) {
        JSONObject token = new JSONObject();
        token.put("limit", limit);
        token.put("offset", newOffset);
        token.putOpt("orderby", orderBy);
        token.putOpt("sortorder", sortOrder);
        token.putOpt("searchfield", searchField);
        token.putOpt("searchkey", searchKey);
        // Any query string in the request URL is cut off, so the link carries only the skip-token,
        // and the settings travel inside it.
        String url = requestURL == null ? "" : requestURL;
        int query = url.indexOf('?');
        if (query >= 0) {
            url = url.substring(0, query);
        }
        return url + "?skip-token=" + Base64.getUrlEncoder().withoutPadding().encodeToString(token.toString().getBytes(StandardCharsets.UTF_8));
    }
}

/*
 * Builds a UriInfo as a dynamic proxy that answers only getQueryParameters and getAbsolutePath.
 * Every other method throws UnsupportedOperationException naming the method, so a controller that
 * starts reading anything else fails loudly.
 */
package com.me.bmp.server.api.controller;

import java.lang.reflect.Proxy;
import java.net.URI;

import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.UriInfo;

/** The request URI a controller reads, as Jersey would hand it in. */
public class TestUriInfo {

    public static UriInfo of(String path, String... params) {
        MultivaluedHashMap<String, String> query = new MultivaluedHashMap<String, String>();
        for (int i = 0; i < params.length; i += 2) {
            query.add(params[i], params[i + 1]);
        }
        return (UriInfo) Proxy.newProxyInstance(UriInfo.class.getClassLoader(), new Class<?>[]{UriInfo.class}, (p, m, a) -> {
            switch (m.getName()) {
                case "getQueryParameters": return query;
                case "getAbsolutePath": return URI.create("http://localhost:8080/api/" + path);
                default: throw new UnsupportedOperationException(m.getName());
            }
        });
    }
}

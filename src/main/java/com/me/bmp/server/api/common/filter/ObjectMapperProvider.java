package com.me.bmp.server.api.common.filter;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsonorg.JsonOrgModule;

import javax.ws.rs.ext.ContextResolver;
import javax.ws.rs.ext.Provider;

/**
 * Jackson mapper for the Map request bodies and the org.json results.
 */
@Provider
public class ObjectMapperProvider implements ContextResolver<ObjectMapper> {

    /**
     * JsonOrgModule lets Jackson read and write JSONObject and JSONArray. One mapper serves every
     * type.
     */
    private final ObjectMapper mapper = new ObjectMapper().registerModule(new JsonOrgModule());

    @Override
    public ObjectMapper getContext(Class<?> type) {
        return mapper;
    }
}

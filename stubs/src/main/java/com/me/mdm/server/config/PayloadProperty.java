/* Stands in for the host: one payload column name and its form value. */
package com.me.mdm.server.config;

public class PayloadProperty {
    public String name;
    public Object value;
}

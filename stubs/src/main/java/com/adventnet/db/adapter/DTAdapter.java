/* Stands in for the host's persistence layer: part of its user-defined data type SPI. */
package com.adventnet.db.adapter;

import java.sql.Connection;

public interface DTAdapter {
    void validateVersion(Connection c);

    int getJavaSQLType();

    byte[] getBytes(Object value);
}

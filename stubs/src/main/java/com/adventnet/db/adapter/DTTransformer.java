/* Stands in for the host's persistence layer: part of its user-defined data type SPI. */
package com.adventnet.db.adapter;

public interface DTTransformer {
    Object transform(String tableName, String columnName, Object columnValue, String dataType) throws Exception;

    Object unTransform(String tableName, String columnName, Object columnValue, String dataType) throws Exception;
}

/* Stands in for the host's persistence layer: part of its user-defined data type SPI. */
package com.adventnet.db.adapter;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.IndexColumnDefinition;
import com.adventnet.ds.query.Column;

import java.util.Properties;

public interface DTSQLGenerator {
    String getDefaultValue(Object defVal);

    String getDBDataType(ColumnDefinition colDef);

    void initialize(Properties properties) throws Exception;

    String getDTSpecificEncryptionString(Column column, String value);

    String getDTSpecificDecryptionString(Column column, String value);

    String getValue(Object value, int comparator, boolean isCaseSensitive);

    String handleCaseSensitive(String value, boolean isCaseSensitive, boolean isEncrypted, Ansi92SQLGenerator.Clause columnBelongsToClause);

    String getSQLForIndexColumn(IndexColumnDefinition indexColumnDefinition);
}

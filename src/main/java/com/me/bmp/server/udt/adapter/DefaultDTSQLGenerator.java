/*
 * Supplies minimal SQL text for a custom data type. Defaults are quoted literals and the column
 * type is always VARCHAR(250). Encryption and case handling pass values through unchanged, and
 * only IN or NOT_IN comparisons quote the value.
 */
package com.me.bmp.server.udt.adapter;

import com.adventnet.db.adapter.Ansi92SQLGenerator;
import com.adventnet.db.adapter.DTSQLGenerator;
import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.IndexColumnDefinition;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.QueryConstants;

import java.util.Properties;

public class DefaultDTSQLGenerator implements DTSQLGenerator
{

    @Override
    public String getDefaultValue(Object defVal)
    {
        // Example: a default of 5 becomes the literal '5'.
        return "'" + defVal + "'";
    }

    @Override
    public String getDBDataType(ColumnDefinition colDef)
    {
        // The ColumnDefinition is ignored, so every column of this type gets the same SQL type.
        return "VARCHAR(250)";
    }

    @Override
    public void initialize(Properties properties) throws Exception
    {
    }

    // Pass-through methods: no data type specific encryption
    @Override
    public String getDTSpecificEncryptionString(Column column, String value)
    {
        return value;
    }

    @Override
    public String getDTSpecificDecryptionString(Column column, String value)
    {
        return value;
    }

    @Override
    public String getValue(Object value, int comparator, boolean isCaseSensitive)
    {
        // only the IN and NOT_IN comparators get the value quoted and cast
        if ((comparator != QueryConstants.IN) && (comparator != QueryConstants.NOT_IN))
            return (value.toString());
        else
            return ("'" + value.toString() + "'" + getAppendStringForCast(isCaseSensitive));
    }

    @Override
    public String handleCaseSensitive(String value, boolean isCaseSensitive, boolean isEncrypted, Ansi92SQLGenerator.Clause columnBelongsToClause)
    {
        return value;
    }

    @Override
    public String getSQLForIndexColumn(IndexColumnDefinition indexColumnDefinition)
    {
        return null;
    }

    private String getAppendStringForCast(boolean isCaseSensitive)
    {
        // Case-insensitive comparisons cast to the PostgreSQL citext type; case-sensitive ones add
        // nothing.
        return (isCaseSensitive) ? "" : "::citext";
    }
}

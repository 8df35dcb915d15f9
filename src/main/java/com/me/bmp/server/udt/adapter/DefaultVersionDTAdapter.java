/*
 * Declares CHAR as the JDBC type for this data type, performs no version validation, and converts
 * each value to the bytes of its toString form.
 */
package com.me.bmp.server.udt.adapter;

import com.adventnet.db.adapter.DTAdapter;

import java.sql.Connection;
import java.sql.Types;

public class DefaultVersionDTAdapter implements DTAdapter
{
    @Override
    public void validateVersion(Connection c)
    {
    }

    @Override
    public int getJavaSQLType()
    {
    	
        return Types.CHAR;
    }

    @Override
    public byte[] getBytes(Object value)
    {
        return value.toString().getBytes();

    }
}

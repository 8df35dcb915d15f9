/*
 * Converts dotted version strings to a fixed-width stored form and back. transform pads each
 * number to ten digits and joins the parts with "||". unTransform splits on '|' and parses each
 * part back, then joins the parts with dots.
 */
package com.me.bmp.server.udt.adapter;

import com.adventnet.db.adapter.DTTransformer;

import java.util.StringTokenizer;

public class DefaultVersionDTTransformer implements DTTransformer
{

    @Override
    public Object transform(String tableName, String columnName, Object columnValue, String dataType) throws Exception
    {
        // The delimiter set is backslash and dot, so either character splits parts; any part that
        // is not an integer becomes 0.
        StringTokenizer st = new StringTokenizer(((String) columnValue).trim(), "\\.");
        StringBuilder sb = new StringBuilder();
        String token;
        Integer number;
        int partValue;
        while (st.hasMoreTokens()) {
            token = st.nextToken();
            try {
                number = Integer.parseInt(token.trim());
            } catch (Exception e) {
                number = 0;
            }
            partValue = number;
            int count = 0;
            while (number > 0) {
                number /= 10;
                count++;
            }
            // Ten digits are always enough because an int has at most ten. For example, 10 has two
            // digits, so eight zeros are prepended, giving 0000000010.
            count = 10 - count;
            while (count > 0) {
                sb.append('0');
                count--;
            }
            // Zero or negative parts append nothing here, which leaves ten zeros.
            if(partValue>0) {
                sb.append(partValue);
            }
            sb.append(((st.hasMoreTokens()) ? "||" : ""));
        }
        return sb.toString();
    }

    @Override
    public Object unTransform(String tableName, String columnName, Object columnValue, String dataType) throws Exception
    {
        if (columnValue == null) {
            // A null value becomes "--", which fails to parse and so comes back as "0".
            columnValue = "--";
        }
        StringTokenizer st = new StringTokenizer(((String) columnValue), "||");
        StringBuilder sb = new StringBuilder();
        String token;
        Integer number;
        while (st.hasMoreTokens()) {
            token = st.nextToken();
            try {
                number = Integer.parseInt(token);
            } catch (Exception e) {
                number = 0;
            }
            sb.append(number + ((st.hasMoreTokens()) ? "." : ""));
        }
        return sb.toString();
    }
}

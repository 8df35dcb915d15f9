/*
 * String constants for a logical AND and an array-of-strings argument type.
 */
package com.me.bmp.server.common;

public interface BSPDBFunctions
{
   String AND = "AND";
   String ARRAY_STRING_ARRAY_ARG = "ARRAY_STRING_ARRAY_ARG";
}

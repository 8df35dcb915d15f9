/* Stands in for the host's persistence layer: part of its user-defined data type SPI. */
package com.adventnet.db.adapter;

public class Ansi92SQLGenerator {
    public enum Clause {
        SELECT, WHERE
    }
}

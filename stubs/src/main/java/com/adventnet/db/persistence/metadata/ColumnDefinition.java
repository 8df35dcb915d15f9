/* Stands in for the host's persistence layer: part of its user-defined data type SPI. */
package com.adventnet.db.persistence.metadata;

public class ColumnDefinition {
}

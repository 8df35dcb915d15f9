/* Stand-in for the host's persistence layer: the comparators of a Criteria that the project uses. */
package com.adventnet.ds.query;

public interface QueryConstants {
    int EQUAL = 0;
    int NOT_EQUAL = 1;
    int GREATER_EQUAL = 4;
    int GREATER_THAN = 5;
    int LESS_THAN = 7;
    int IN = 8;
    int NOT_IN = 9;
    int CONTAINS = 12;
    int BETWEEN = 14;
}

/* Stand-in for the host's persistence layer: a query that cannot be built. */
package com.adventnet.ds.query;

public class QueryConstructionException extends Exception {
}

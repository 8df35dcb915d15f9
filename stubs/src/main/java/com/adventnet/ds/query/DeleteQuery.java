/* Stand-in for the host's persistence layer: a DELETE from one table. */
package com.adventnet.ds.query;

public interface DeleteQuery {
    String getTableName();

    void setCriteria(Criteria criteria);

    Criteria getCriteria();
}

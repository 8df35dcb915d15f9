/* Stand-in for the host's persistence layer: CASE WHEN criteria THEN value ... END as a column. */
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

public class CaseExpression extends Column {
    final List<Object[]> whens = new ArrayList<Object[]>();

    public CaseExpression(String columnAlias) {
        super(null, columnAlias, columnAlias, "CASE", null);
    }

    public void addWhen(Criteria criteria, Object value) {
        whens.add(new Object[] {criteria, value});
    }
}

/*
 * Stands in for the host's web-client framework: a view served from an SQL template
 * ("<view>.sql" in views.properties) whose ${NAME} placeholders are filled by getVariableValue.
 * The default value of SCRITERIA is the search criteria, of any other name "".
 */
package com.adventnet.client.components.table;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Criteria;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CSRSqlTableController {
    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{(\\w+)}");

    public String getVariableValue(ViewContext viewCtx, String variableName) {
        Criteria search = "SCRITERIA".equals(variableName) ? CSRTableController.searchCriteria(viewCtx) : null;
        return search == null ? "" : search.toString();
    }

    public String getSQLString(ViewContext viewCtx) {
        Matcher m = PLACEHOLDER.matcher(viewCtx.getModel().get("sql"));
        StringBuffer sql = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sql, Matcher.quoteReplacement(getVariableValue(viewCtx, m.group(1))));
        }
        return m.appendTail(sql).toString();
    }
}

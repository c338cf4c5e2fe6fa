// Stand-in for LitePal's FluentQuery (where(...).find).
package org.litepal;

import java.util.Arrays;
import java.util.List;

public class FluentQuery {
    private final String[] conditions;

    FluentQuery(String[] conditions) {
        this.conditions = conditions == null ? new String[0] : conditions;
    }

    /** The matching rows, as an ArrayList. */
    public <T> List<T> find(Class<T> cls) {
        String where = conditions.length > 0 ? conditions[0] : null;
        String[] args = conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
        return LitePalDb.query(cls, where, args);
    }
}

// Stand-in for LitePal's entry point (initialize, findAll, where).
package org.litepal;

import android.content.Context;

import java.util.List;

public final class LitePal {
    private LitePal() {
    }

    public static void initialize(Context context) {
        LitePalDb.init(context);
    }

    /** Every row of the model's table, as an ArrayList. */
    public static <T> List<T> findAll(Class<T> cls) {
        return LitePalDb.query(cls, null, null);
    }

    /** conditions[0] is the where clause with ? marks, the rest its arguments. */
    public static FluentQuery where(String... conditions) {
        return new FluentQuery(conditions);
    }
}

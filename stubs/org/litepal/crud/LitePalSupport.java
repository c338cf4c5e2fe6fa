// Stand-in for LitePal's LitePalSupport (save, update(id), delete) over the LitePalDb store.
package org.litepal.crud;

import org.litepal.LitePalDb;

import java.lang.reflect.Field;

public class LitePalSupport {
    /** Inserts the row, or updates it when the model already has an id; sets the id after insert. */
    public boolean save() {
        long id = readId();
        if (id > 0 && update(id) > 0) {
            return true;
        }
        long rowId = LitePalDb.open(getClass()).insert(LitePalDb.table(getClass()), "id", LitePalDb.values(this));
        if (rowId == -1) {
            return false;
        }
        writeId(rowId);
        return true;
    }

    /** Writes every field to the row with that id; returns the rows changed. */
    public int update(long id) {
        return LitePalDb.open(getClass()).update(LitePalDb.table(getClass()), LitePalDb.values(this),
                "id = ?", new String[]{String.valueOf(id)});
    }

    /** Removes the model's row; returns the rows removed. */
    public int delete() {
        long id = readId();
        if (id <= 0) {
            return 0;
        }
        return LitePalDb.open(getClass()).delete(LitePalDb.table(getClass()), "id = ?",
                new String[]{String.valueOf(id)});
    }

    private Field idField() {
        for (Field field : LitePalDb.columns(getClass())) {
            if (field.getName().equals("id")) {
                return field;
            }
        }
        return null;
    }

    private long readId() {
        Field field = idField();
        try {
            Object value = field == null ? null : field.get(this);
            return value instanceof Number ? ((Number) value).longValue() : 0;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private void writeId(long id) {
        Field field = idField();
        try {
            if (field == null) {
                return;
            }
            if (field.getType() == int.class || field.getType() == Integer.class) {
                field.set(this, (int) id);
            } else {
                field.set(this, id);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}

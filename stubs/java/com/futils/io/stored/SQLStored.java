/*
 * Stand-in for the private com.futils library: keeps beans in an SQLite table named by the
 * SQLConfig, one column per @Column field, rows keyed by the @Column(isId = true) field (else the
 * first column). Rows come back in insertion order and survive restarts (a database file).
 */
package com.futils.io.stored;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.futils.annotation.sql.Column;
import com.futils.common.FContext;
import com.futils.config.SQLConfig;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class SQLStored {

    private static Context sApp;
    private static SQLiteDatabase sDb;

    private final SQLiteDatabase mDb;
    private final String mTable;

    private SQLStored(SQLiteDatabase db, String table) {
        mDb = db;
        mTable = q(table);
    }

    public static synchronized SQLStored get(SQLConfig config) {
        Context app = FContext.get();
        if (sDb == null || sApp != app) {
            sApp = app;
            sDb = app.openOrCreateDatabase("futils.db", Context.MODE_PRIVATE, null);
        }
        return new SQLStored(sDb, config.getName());
    }

    public <T> ArrayList<T> query(Class<T> cls) {
        List<Field> cols = prepare(cls);
        ArrayList<T> list = new ArrayList<>();
        try (Cursor c = mDb.rawQuery("SELECT * FROM " + mTable + " ORDER BY rowid", null)) {
            Constructor<T> k = cls.getDeclaredConstructor();
            k.setAccessible(true);
            while (c.moveToNext()) {
                T bean = k.newInstance();
                for (Field f : cols) {
                    int i = c.getColumnIndex(name(f));
                    if (i >= 0 && !c.isNull(i)) {
                        f.set(bean, read(c, i, f.getType()));
                    }
                }
                list.add(bean);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }

    /** Adds the bean as the last row, replacing a row with the same key. */
    public void insert(Object bean) {
        delete(bean);
        mDb.insert(mTable, null, values(bean, prepare(bean.getClass())));
    }

    public void update(Object bean) {
        List<Field> cols = prepare(bean.getClass());
        String[] key = keyArg(bean, cols);
        if (key != null) {
            mDb.update(mTable, values(bean, cols), q(name(key(cols))) + "=?", key);
        }
    }

    public void delete(Object bean) {
        List<Field> cols = prepare(bean.getClass());
        String[] key = keyArg(bean, cols);
        if (key != null) {
            mDb.delete(mTable, q(name(key(cols))) + "=?", key);
        }
    }

    /** The @Column fields of cls; creates the table if it is missing. */
    private List<Field> prepare(Class<?> cls) {
        List<Field> cols = new ArrayList<>();
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(mTable).append(" (");
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(Column.class)) {
                    f.setAccessible(true);
                    cols.add(f);
                    sql.append(cols.size() > 1 ? ", " : "").append(q(name(f))).append(' ').append(type(f.getType()));
                }
            }
        }
        mDb.execSQL(sql.append(')').toString());
        return cols;
    }

    private static Field key(List<Field> cols) {
        for (Field f : cols) {
            if (f.getAnnotation(Column.class).isId()) {
                return f;
            }
        }
        return cols.get(0);
    }

    private static String[] keyArg(Object bean, List<Field> cols) {
        try {
            Object v = key(cols).get(bean);
            return v == null ? null : new String[]{String.valueOf(v)};
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static ContentValues values(Object bean, List<Field> cols) {
        ContentValues cv = new ContentValues();
        try {
            for (Field f : cols) {
                Object v = f.get(bean);
                String k = q(name(f));
                if (v == null) {
                    cv.putNull(k);
                } else if (v instanceof Boolean) {
                    cv.put(k, (Boolean) v ? 1 : 0);
                } else if (v instanceof Double || v instanceof Float) {
                    cv.put(k, ((Number) v).doubleValue());
                } else if (v instanceof Number) {
                    cv.put(k, ((Number) v).longValue());
                } else {
                    cv.put(k, v.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return cv;
    }

    private static Object read(Cursor c, int i, Class<?> t) {
        if (t == int.class || t == Integer.class) {
            return c.getInt(i);
        } else if (t == long.class || t == Long.class) {
            return c.getLong(i);
        } else if (t == boolean.class || t == Boolean.class) {
            return c.getInt(i) != 0;
        } else if (t == double.class || t == Double.class) {
            return c.getDouble(i);
        } else if (t == float.class || t == Float.class) {
            return c.getFloat(i);
        }
        return c.getString(i);
    }

    private static String type(Class<?> t) {
        if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
            return "REAL";
        }
        return t == String.class ? "TEXT" : "INTEGER";
    }

    private static String name(Field f) {
        Column c = f.getAnnotation(Column.class);
        return !c.name().isEmpty() ? c.name() : !c.value().isEmpty() ? c.value() : f.getName();
    }

    private static String q(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }
}

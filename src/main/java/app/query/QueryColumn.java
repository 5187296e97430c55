/*
 * Describes one column of a query by its position, Java field type, name, nullability and default
 * value, and builds Condition objects that compare the column with values. Each builder pairs this
 * column with an SQL fragment that uses ? placeholders and the value or values to bind, so the
 * values travel as parameters rather than as text joined into the SQL.
 */
package app.query;

import app.condition.Condition;

public class QueryColumn {
    public final int position;
    public final Class<?> fieldType;
    public final String columnName;
    public final boolean nullable;
    public final String defaultValue;

    public QueryColumn(int position, Class<?> fieldType, String columnName, boolean nullable, String defaultValue) {
        this.position = position;
        this.fieldType = fieldType;
        this.columnName = columnName;
        this.nullable = nullable;
        this.defaultValue = defaultValue;
    }


    // x >= value1  AND  x <= value2
    public Condition between(Object value1, Object value2) {
        Object[] params = new Object[] {value1, value2};
        return new Condition.ValueCondition(this, " BETWEEN ? AND ?", params);
    }


    // x = ?
    public Condition equalTo(Object value) {
        return new Condition.ValueCondition(this, "=?", value);
    }

    // x >= ?
    public Condition greaterOrEqual(Object value) {
        return new Condition.ValueCondition(this, ">=?", value);
    }

    // x <= ?
    public Condition lessOrEqual(Object value) {
        return new Condition.ValueCondition(this, "<=?", value);
    }
}

// Stand-in for the com.lidroid.xutils library's Selector (not served by any registry):
// a query of one entity type with an optional condition "column op value", value bound as a parameter.
package com.lidroid.xutils.db.sqlite;

public class Selector {

	private final Class<?> entityType;
	private String columnName;
	private String op;
	private Object value;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(String columnName, String op, Object value) {
		this.columnName = columnName;
		this.op = op.trim();
		this.value = value;
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	/** The WHERE clause (without "WHERE"), or null when there is no condition. */
	public String getWhereClause() {
		if (columnName == null) {
			return null;
		}
		if (value == null && ("=".equals(op) || "!=".equals(op) || "<>".equals(op))) {
			return "\"" + columnName + "\" IS " + ("=".equals(op) ? "" : "NOT ") + "NULL";
		}
		return "\"" + columnName + "\" " + op + " ?";
	}

	/** The value bound to the WHERE clause's one parameter. */
	public Object getWhereValue() {
		return value;
	}
}

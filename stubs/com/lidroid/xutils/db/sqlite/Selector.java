// Stand-in for xUtils' Selector (com.lidroid.xutils, not served by any registry here): a SELECT on
// one entity's table with a condition, an order and a limit, run by DbUtils.
package com.lidroid.xutils.db.sqlite;

public class Selector {
	private final Class<?> entityType;
	private WhereBuilder where;
	private final StringBuilder order = new StringBuilder();
	private int limit = -1;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	/** Replaces any earlier condition. */
	public Selector where(WhereBuilder whereBuilder) {
		this.where = whereBuilder;
		return this;
	}

	public Selector and(String column, String op, Object value) {
		if (where == null) {
			where = WhereBuilder.b();
		}
		where.and(column, op, value);
		return this;
	}

	public Selector orderBy(String column, boolean desc) {
		order.append(order.length() > 0 ? ", " : "").append('"').append(column).append(desc ? "\" DESC" : "\" ASC");
		return this;
	}

	public Selector limit(int limit) {
		this.limit = limit;
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	public String[] args() {
		return where == null ? null : where.args();
	}

	/** The SELECT text with "?" for each value of args(); firstOnly limits it to one row. */
	public String sql(String select, String table, boolean firstOnly) {
		StringBuilder sql = new StringBuilder("SELECT ").append(select).append(" FROM \"").append(table).append('"');
		if (where != null && where.toString().length() > 0) {
			sql.append(" WHERE ").append(where);
		}
		if (order.length() > 0) {
			sql.append(" ORDER BY ").append(order);
		}
		if (firstOnly || limit > 0) {
			sql.append(" LIMIT ").append(firstOnly ? 1 : limit);
		}
		return sql.toString();
	}

	@Override
	public String toString() {
		return sql("*", com.lidroid.xutils.DbUtils.tableName(entityType), false) + (where == null ? "" : " " + java.util.Arrays.toString(where.args()));
	}
}

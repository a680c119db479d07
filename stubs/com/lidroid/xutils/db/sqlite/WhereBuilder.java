// Stand-in for xUtils' WhereBuilder (com.lidroid.xutils, not served by any registry here): a
// condition of "column op ?" terms joined by AND, with its values kept as SQL parameters.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {
	private final StringBuilder sql = new StringBuilder();
	private final List<String> args = new ArrayList<String>();

	public static WhereBuilder b() {
		return new WhereBuilder();
	}

	public WhereBuilder and(String column, String op, Object value) {
		if (sql.length() > 0) {
			sql.append(" AND ");
		}
		sql.append('"').append(column).append("\" ").append(op).append(" ?");
		args.add(String.valueOf(value));
		return this;
	}

	public String[] args() {
		return args.toArray(new String[0]);
	}

	@Override
	public String toString() {
		return sql.toString();
	}
}

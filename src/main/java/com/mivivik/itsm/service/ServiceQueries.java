package com.mivivik.itsm.service;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.query.Query;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Runs the services' queries in a session on the current tenant's database: native SQL, or HQL
 * whose JDBC-style markers (?) are bound in order. Rows come as Object[], one column or more.
 */
public abstract class ServiceQueries {

	@Autowired
	protected SessionFactory sessionFactory;

	protected List<Object[]> sql(String sql, Object... values) {
		try (Session session = sessionFactory.openSession()) {
			return rows(session.createNativeQuery(sql), values);
		}
	}

	protected List<Object[]> hql(String hql, Object... values) {
		StringBuilder ordinal = new StringBuilder();
		int marker = 0;
		for (char c : hql.toCharArray())
			ordinal.append(c == '?' ? "?" + (++marker) : String.valueOf(c));
		try (Session session = sessionFactory.openSession()) {
			return rows(session.createQuery(ordinal.toString()), values);
		}
	}

	private static List<Object[]> rows(Query<?> query, Object... values) {
		for (int i = 0; i < values.length; i++)
			query.setParameter(i + 1, values[i]);
		List<Object[]> rows = new ArrayList<>();
		for (Object row : query.getResultList())
			rows.add(row instanceof Object[] ? (Object[]) row : new Object[] { row });
		return rows;
	}

	/** The first column of the first row as text; the default when there is none. */
	protected static String first(List<Object[]> rows, String otherwise) {
		return rows.isEmpty() || rows.get(0)[0] == null ? otherwise : rows.get(0)[0].toString();
	}

	/** The IDs of a comma-separated list, as a list for IN (?...) conditions; none of text that isn't one. */
	protected static List<Integer> ids(String list) {
		List<Integer> ids = new ArrayList<>();
		if (list != null)
			for (String id : list.split(","))
				if (id.trim().matches("-?\\d+"))
					ids.add(Integer.valueOf(id.trim()));
		return ids;
	}
}

package com.brilador.sims.testsupport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.Objects;
import java.util.concurrent.Callable;

/** Resources for the GenericPoller programs, what they stored, and the tests' waits on the programs' threads. */
public final class Polls {

	private Polls() {
	}

	public static Hashtable<String, String> params(String... pairs) {
		Hashtable<String, String> params = new Hashtable<>();
		for (int i = 0; i < pairs.length; i += 2) {
			params.put(pairs[i], pairs[i + 1]);
		}
		return params;
	}

	/** A resource of the poller, its settings (PollerConfigID, value pairs) and a schedule that is due now. */
	public static void resource(Connection conn, int id, String name, int categoryID, int pollerID, Object... config) throws Exception {
		update(conn, "insert into resource_details (ResourceID, SiteID, ResourceName, PollerCategoryID) values (?, 1, ?, ?)", id, name, categoryID);
		update(conn, "insert into resourcepollermapping (ResourceID, PollerID) values (?, ?)", id, pollerID);
		for (int i = 0; i < config.length; i += 2) {
			update(conn, "insert into resourceconfigdetail (ResourceID, PollerConfigID, ConfigValue) values (?, ?, ?)", id, config[i], config[i + 1]);
		}
		update(conn, "insert into probescheduledetail (ProbeID, TaskTypeID, TaskCategoryID, ProbeSchedulerID, MonitoringID, Scheduletime)"
				+ " values (1, 15, ?, ?, ?, now())", categoryID, pollerID, id);
	}

	public static void update(Connection conn, String sql, Object... values) throws Exception {
		try (PreparedStatement pst = conn.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				pst.setObject(i + 1, values[i]);
			}
			pst.executeUpdate();
		}
	}

	public static int count(Connection conn, String sql) throws Exception {
		try (ResultSet rs = conn.createStatement().executeQuery(sql)) {
			return rs.next() ? rs.getInt(1) : -1;
		}
	}

	/** Waits until every due schedule was polled: deleting it is the last thing a poll thread writes. */
	public static void awaitPolled(Connection conn) throws Exception {
		await(0, () -> count(conn, "select count(*) from probescheduledetail"), "due schedules left");
	}

	/** Polls the value until it is the expected one, for up to two minutes; then asserts it is, with the last value seen. */
	public static <T> void await(T expected, Callable<T> value, String what) throws Exception {
		long end = System.currentTimeMillis() + 120_000;
		T actual;
		while (!Objects.equals(expected, actual = value.call()) && System.currentTimeMillis() < end) {
			Thread.sleep(250);
		}
		assertEquals(expected, actual, what);
	}

	/** Polls the condition until it holds, for up to two minutes. */
	public static void await(String what, Callable<Boolean> condition) throws Exception {
		await(true, condition, "timed out waiting for " + what);
	}

	/** The stored values of a resource's parameter, in IndexID order, joined by commas. */
	public static String data(Connection conn, int resourceID, String parameter) throws Exception {
		try (PreparedStatement pst = conn.prepareStatement("select group_concat(c.Data order by c.IndexID) from coredatapoints c join datamaster d on d.DataID = c.DataID"
				+ " join pollerdetail p on p.ParamID = d.ParamID where d.MonitoringID = ? and p.Parameter = ?")) {
			pst.setInt(1, resourceID);
			pst.setString(2, parameter);
			try (ResultSet rs = pst.executeQuery()) {
				rs.next();
				return rs.getString(1);
			}
		}
	}
}

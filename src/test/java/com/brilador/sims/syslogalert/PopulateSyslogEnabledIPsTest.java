/*
 * Checks how FillUniAlertDetails refreshes the static UniAlertMap. An argument of 0 reloads every
 * rule and drops deleted ones; a rule number reloads only that entry.
 */
package com.brilador.sims.syslogalert;

import static com.brilador.sims.main.LogAnalyzerSite.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.TreeSet;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import com.brilador.sims.main.LogAnalyzerSite;

/** The unification rule cache: full reloads and the single loads AlertGen asks for. */
@Tag("loganalyzer")
class PopulateSyslogEnabledIPsTest {

	/**
	 * Keys are sorted so that the string does not depend on the map's iteration order.
	 */
	private static String cached() {
		return new TreeSet<>(PopulateSyslogEnabledIPs.UniAlertMap.keySet()).toString();
	}

	@Test
	void singleLoadsKeepTheCacheAndFullLoadsDropRemovedRules() throws Exception {
		LogAnalyzerSite.fresh();
		PopulateSyslogEnabledIPs.UniAlertMap.clear();
		PopulateSyslogEnabledIPs.FillUniAlertDetails(0);
		assertEquals("[1, 2, 3]", cached());

		sql("delete from uni_alertdetails where Uni_Number = 2; update uni_alertdetails set Uni_Name = 'Renamed' where Uni_Number = 1");
		// Reloading rule 1 alone picks up its new name but keeps the deleted rule 2 cached.
		PopulateSyslogEnabledIPs.FillUniAlertDetails(1);
		assertEquals("[1, 2, 3]", cached());
		assertEquals("Renamed", PopulateSyslogEnabledIPs.UniAlertMap.get("1").getProfileName());
		// Rule 9 has no row, and loading it leaves the cache unchanged.
		PopulateSyslogEnabledIPs.FillUniAlertDetails(9);
		assertEquals("[1, 2, 3]", cached());

		PopulateSyslogEnabledIPs.FillUniAlertDetails(0);
		assertEquals("[1, 3]", cached());
		sql("delete from uni_alertdetails");
		// With the table empty, a full load empties the map.
		PopulateSyslogEnabledIPs.FillUniAlertDetails(0);
		assertEquals("[]", cached());
	}
}

/*
 * Runs one threshold-rule worker in this JVM on a freshly seeded site, then checks that a failed
 * evaluation hands the rule back with its finish time stamped and no alert raised.
 */
package com.brilador.sims.logmonalert;

import static com.brilador.sims.main.LogAnalyzerSite.sql;
import static com.brilador.sims.main.LogAnalyzerSite.value;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import com.brilador.sims.main.LogAnalyzerSite;

/** A threshold rule whose evaluation fails goes back to the init state, to be polled again. */
@Tag("loganalyzer")
class AlertProcessWorkerTest {

	@Test
	void aRuleWithAMalformedRangeIsReleasedAfterItsRun() throws Exception {
		LogAnalyzerSite.fresh();
		// Marks rule 13 as taken, so the assertions can only pass if the worker sets it back.
		sql("update loganalyzer_thresoldactiondetails set PollState = 1 where RuleID = 13");
		new AlertProcessWorker(13, 1, LogmonAlert.NETFLOW, false).run();
		// "0|1" reads as PollState back at 0 and a PollFinishTime within the last minute.
		assertEquals("0|1", value("select concat(PollState, '|', PollFinishTime > now() - interval 1 minute) from loganalyzer_thresoldactiondetails where RuleID = 13"));
		assertEquals("0", value("select count(*) from alertlist"));
	}
}

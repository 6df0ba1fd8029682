/*
 * Checks that a log collector's backup thread, with no active site, leaves the last backup date
 * alone and goes to sleep. The probe type is switched to 2 just long enough for the thread to
 * reach its sleep.
 */
package com.brilador.sims.backup;

import static com.brilador.sims.main.LogAnalyzerSite.value;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import com.brilador.sims.main.LogAnalyzerMain;
import com.brilador.sims.main.LogAnalyzerSite;
import com.brilador.sims.testsupport.Polls;

/** A log collector (probe type other than 1) with no active site waits for its next cycle. */
@Tag("loganalyzer")
class DataBackupTest {

	@Test
	void noActiveSiteLeavesTheDaysForTheNextCycle() throws Exception {
		LogAnalyzerSite.fresh();
		String before = value("select lastbackupdate from loganalyzer_outputsettings");
		int probeType = LogAnalyzerMain.mysqlCon.m_nProbeType;
		// Any value other than 1 marks the process as a log collector for DataBackup.
		LogAnalyzerMain.mysqlCon.m_nProbeType = 2;
		try {
			DataBackup backup = new DataBackup();
			backup.setDaemon(true);
			backup.start();
			// Reaching TIMED_WAITING shows the thread has finished its pass and is sleeping.
			Polls.await("the backup thread's 5 minute sleep", () -> backup.getState() == Thread.State.TIMED_WAITING);
		} finally {
			// Restored even if the wait fails, since other log analyzer tests share mysqlCon.
			LogAnalyzerMain.mysqlCon.m_nProbeType = probeType;
		}
		assertEquals(before, value("select lastbackupdate from loganalyzer_outputsettings"));
	}
}

/*
 * Runs one rule's capacity planning job on a pool thread. The constructor builds a database object
 * for this job alone. run opens that object's connection, computes the plan for the rule, records
 * the outcome as the rule's poll status and then closes the connection.
 */
package com.brilador.sims.capacityplanning;

class ProcessData implements Runnable {

    private int m_nRuleID;
    private int m_nJobScheduleType;
    private int m_nOnDemandJob;
    private SimsDBI m_dbObj;

    /**
     * The database object is built here, on the thread that creates the job, not in run. A failed
     * build is only logged, and run still goes ahead with that object.
     */
    public ProcessData(int nRuleID, int nJobScheduleType, int nOndemandJob) {
        m_nRuleID = nRuleID;
        m_nJobScheduleType = nJobScheduleType;
        m_nOnDemandJob = nOndemandJob;
        m_dbObj = new SimsDBI();
        if (!m_dbObj.m_bDBObjectState) {
            SIMSForecaster.logger.error("ProcessData:: Failed to create a database object");
        }
    }

    /**
     * Calculates capacity planning for the rule and updates its poll status.
     */
    @Override
    public void run() {
        int nRet = 0;
        String strError = "";
        Thread th = Thread.currentThread();
        //opening the database connection
        m_dbObj.GetDatabaseConnection();
        String strThreadName = "WkrThrd: " + m_nRuleID;
        // The thread is renamed after the rule id, so log lines from this job show which rule they
        // belong to.
        th.setName(strThreadName);

        SIMSForecaster.logger.info("ProcessData(run):: [Started]RuleID:" + m_nRuleID + " OnDemandJob: " + m_nOnDemandJob);

        nRet = m_dbObj.CalculateCapacityPlanning(m_nRuleID);

        // A result of zero or less counts as failure. On success an empty error text is written
        // along with the success status.
        if (nRet <= 0) {
            strError = "Error occurred while calculating capacity planning.";
            m_dbObj.UpdatePollStatus(m_nRuleID, SIMSForecaster.CP_POLL_FAILED, strError, m_nJobScheduleType, m_nOnDemandJob);
        } else {
            m_dbObj.UpdatePollStatus(m_nRuleID, SIMSForecaster.CP_POLL_SUCCESS, strError, m_nJobScheduleType, m_nOnDemandJob);
        }

        SIMSForecaster.logger.info("ProcessData(run):: [Completed]RuleID:" + m_nRuleID + " OnDemandJob: " + m_nOnDemandJob);
        //closing connection
        m_dbObj.CloseDatabaseConnection();
    }
}

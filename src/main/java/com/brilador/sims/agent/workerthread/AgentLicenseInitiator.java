/*
 * Starts the Quartz schedule that runs AgentLicenseValidator every fifteen minutes, but only on a
 * server install. It returns early for install types 1 and 2. Otherwise it makes sure the shared
 * license map exists, then registers the job under a fixed name and group with a cron trigger and
 * starts the scheduler. Any exception is logged and not rethrown.
 */
package com.brilador.sims.agent.workerthread;

import com.brilador.sims.agent.database.DBConnection;
import com.brilador.sims.agent.processengine.discovery.Discovery;

import java.util.concurrent.ConcurrentHashMap;

import org.quartz.CronExpression;
import org.quartz.CronTrigger;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerFactory;
import org.quartz.impl.StdSchedulerFactory;

public class AgentLicenseInitiator 
{
	public static void initiateAgentLicenseValidator() 
	{
		SchedulerFactory schedulerFactory = null;
		Scheduler scheduler = null;
		JobDetail jd = null;
		CronTrigger ct = null;
		CronExpression cexp = null;
		
		try 
		{
			Discovery.logger.info("**** Agent License Initiator Schedular has Started ****");
			
			// Install types 1 and 2 are not servers
			if(DBConnection.m_nInstallType == 1 || 
				DBConnection.m_nInstallType == 2)
			{
				Discovery.logger.info("**** The installed type is not MSP-Server. Agent License Validate/Update not launched ****");
				Discovery.logger.info("**** Agent License Initiator Schedular has Ended ****");
				return;
			}
			
			Discovery.logger.info("**** This is Server. Agent License Validate/Update Launched ****");

			// The map must exist before the first job run, because the validator writes into it
			// without checking for null. If this method runs again, entries already collected are
			// kept.
			if(AgentLicenseValidator.lincenseMap == null)
				AgentLicenseValidator.lincenseMap = new ConcurrentHashMap<>();
			
			schedulerFactory = new StdSchedulerFactory();
			scheduler = schedulerFactory.getScheduler();
			
			// The job and trigger share the name "AgentLicenseValidator" in one group, so a second
			// registration under the same name on the same scheduler fails and ends up in the
			// catch block.
			jd = new JobDetail("AgentLicenseValidator","AgentLicenseValidatorGroup",AgentLicenseValidator.class);
			ct = new CronTrigger("AgentLicenseValidator","AgentLicenseValidatorGroup");
			
			// Quartz cron fields are seconds, minutes, hours, day-of-month, month and day-of-week.
			// Seconds 0 with minutes 0/15 fire at :00, :15, :30 and :45 of every hour.
			cexp = new CronExpression("0 0/15 * * * ?");
			ct.setCronExpression(cexp);
			
			scheduler.scheduleJob(jd, ct);
			// The job is scheduled before start, so it is already registered when the scheduler
			// begins firing.
			scheduler.start();
			
			Discovery.logger.info("**** Agent License Initiator Schedular has Ended ****");
		} 
		catch (Exception e) 
		{
			Discovery.logger.error("Exception in LicenseInitiator "+e, e);
		}
	}
}

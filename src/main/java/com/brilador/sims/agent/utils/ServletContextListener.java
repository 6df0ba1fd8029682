package com.brilador.sims.agent.utils;

import com.brilador.sims.agent.database.DBConnection;
import com.brilador.sims.agent.jobprocessing.JobSchedularEngine;
import com.brilador.sims.agent.jobprocessing.TPPMEngine;
import com.brilador.sims.agent.jobprocessing.UpdateIMOperationThread;
import com.brilador.sims.agent.processengine.addm.RelationShipMapperWorkerThread;
import com.brilador.sims.agent.processengine.discovery.Discovery;
import com.brilador.sims.agent.processengine.discovery.DiscoveryEngine;
import com.brilador.sims.agent.processengine.discovery.DiscoveryTopicWorkerThread;
import com.brilador.sims.agent.processengine.keysthread.MemberThread;
import com.brilador.sims.agent.workerthread.WorkerThreadLauncher;

import java.io.IOException;

import javax.servlet.ServletContextEvent;

import org.springframework.boot.jdbc.DataSourceBuilder;

/**
 * Application life cycle listener.
 */

public  class ServletContextListener implements javax.servlet.ServletContextListener
{
    @Override
    public void contextInitialized(ServletContextEvent sce) 
    {
         Discovery.logger.info(" **************************** Starting Agent Thread Coordinator BEGIN************************");

            createPool();
        
            //Invoking the DiscoveryTopicThread when ServletContextListener initialized: its
            //per-customer form, every two minutes.
            WorkerThreadLauncher.launchEvery(DiscoveryTopicWorkerThread.class, 2 * 60 * 1000);

       	   //Invoking the Member Thread when ServletContextListener initialized.
            Thread memberThreadObj = new Thread(new MemberThread());
            memberThreadObj.start();
         
           // Thread for change in node relationship: its per-customer form, every three minutes.
           WorkerThreadLauncher.launchEvery(RelationShipMapperWorkerThread.class, 180000);
        
           UpdateIMOperationThread UpdateIMOperationThreadObj = new UpdateIMOperationThread();
           UpdateIMOperationThreadObj.start();
        
            //Invoking the JobSchedular when ServletContextListener initialized.
            JobSchedularEngine JobScheduleEngObj = new JobSchedularEngine();
            JobScheduleEngObj.start();

            // The third-party patch scans, per customer.
            new TPPMEngine().start();
	
            // -1 means the licence count is still unset, so it is parsed from
            // DBConnection.strLicense only once.
            if (DiscoveryEngine.g_nLicenceCnt == -1)
           {
                // parseInt throws NumberFormatException on a non-numeric or null string. That
                // exception leaves this method after every thread above has already started.
                DiscoveryEngine.g_nLicenceCnt = Integer.parseInt(DBConnection.strLicense);
                Discovery.logger.info("MiviVik Agent Licence ::"+DiscoveryEngine.g_nLicenceCnt);
            }
                 
              Discovery.logger.info(" **************************** Statring Agent Thread Coordinator END ************************");
    }

    /**
     * The web app has no pool of its own (the consumer app's AgentConsumerConfig makes one): the
     * same pool on the database of Conf_MiviVik.properties, made before any thread uses it; the
     * install type and licence are then read from the database.
     */
    public static synchronized void createPool()
    {
        if (DBConnection.dataSource == null)
        {
            try
            {
                DBConnection.loadConnectionProp();
                DBConnection.dataSource = DataSourceBuilder.create().url("jdbc:mysql://" + DBConnection.dbServer + ":" + DBConnection.dbPort
                        + "/ims?zeroDateTimeBehavior=convertToNull&useOldAliasMetadataBehavior=true&autoReconnect=true")
                        .driverClassName("com.mysql.cj.jdbc.Driver").username(DBConnection.dbUserName).password(DBConnection.dbPassword).build();
                DBConnection.setConfigurationValues();
            }
            catch (IOException ex)
            {
                Discovery.logger.error("ServletContextListener:: database settings not read " + ex.getMessage(), ex);
                throw new IllegalStateException("Database settings could not be read", ex);
            }
        }
    }

    @Override
    public void contextDestroyed(ServletContextEvent sce) 
    {
        
    }
}

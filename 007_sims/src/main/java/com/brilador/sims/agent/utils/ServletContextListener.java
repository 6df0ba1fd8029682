package com.brilador.sims.agent.utils;

import com.brilador.sims.agent.database.DBConnection;
import com.brilador.sims.agent.jobprocessing.JobSchedularEngine;
import com.brilador.sims.agent.jobprocessing.UpdateIMOperationThread;
import com.brilador.sims.agent.processengine.addm.RelationShipMapper;
import com.brilador.sims.agent.processengine.discovery.Discovery;
import com.brilador.sims.agent.processengine.discovery.DiscoveryEngine;
import com.brilador.sims.agent.processengine.discovery.DiscoveryTopicThread;
import com.brilador.sims.agent.processengine.keysthread.MemberThread;

import javax.servlet.ServletContextEvent;

/**
 * Application life cycle listener.
 */

public  class ServletContextListener implements javax.servlet.ServletContextListener
{
    @Override
    public void contextInitialized(ServletContextEvent sce) 
    {
         Discovery.logger.info(" **************************** Starting Agent Thread Coordinator BEGIN************************");
        
            //Invoking the DiscoveryTopicThread when ServletContextListener initialized.
            DiscoveryTopicThread DiscoveryTopicThreadObj = new DiscoveryTopicThread();
            DiscoveryTopicThreadObj.start();

       	   //Invoking the Member Thread when ServletContextListener initialized.
            Thread memberThreadObj = new Thread(new MemberThread());
            memberThreadObj.start();
         
           // Thread for change in node relationship.
           RelationShipMapper obj = new RelationShipMapper();
	   obj.start();
        
           UpdateIMOperationThread UpdateIMOperationThreadObj = new UpdateIMOperationThread();
           UpdateIMOperationThreadObj.start();
        
            //Invoking the JobSchedular when ServletContextListener initialized.
            JobSchedularEngine JobScheduleEngObj = new JobSchedularEngine();
            JobScheduleEngObj.start();
	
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

    @Override
    public void contextDestroyed(ServletContextEvent sce) 
    {
        
    }
}

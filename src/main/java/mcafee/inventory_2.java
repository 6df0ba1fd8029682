package mcafee;

import com.brilador.sims.ThreadManager.ThreadPool;

import com.brilador.sims.Util.PasswordVaultUtil;
import Util.ProfileDetails;

import dbi.InventoryDb;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Calls ExecutableRestartInventory once, then keeps handing every profile to a pool of 10 threads.
 */
public class inventory_2 implements Runnable {
	
	public static Logger logger; // To store the Log4j Logbject.
	static String logFile ="";
	static
	{
		logFile ="../Config/Conf_McAfee.properties";
		 PasswordVaultUtil.loadLogFile(logFile); //To load the Conf File.
		  logger=LogManager.getLogger(inventory_2 .class.getName());
		
	}
	
	public void run()
	{
		
		try
		{
			logger.info("inventory Collection Entry");
			ThreadPool inventoryPool = new ThreadPool(10);
			InventoryDb inventoryMain = new InventoryDb();
			
			inventoryMain.ExecutableRestartInventory();
			logger.info("Restart Inventory OVer ");
			// Rounds run back to back with no wait; each round fetches the nodes again and queues
			// one PollThread per profile, all sharing inventoryMain.
			while(true)
				{
			ProfileDetails[] Nodes = inventoryMain.getInventoryNodes();
			if (Nodes == null) { // a database error: wait as for a round with nothing due
				Thread.sleep(100000);
				continue;
			}
			for(int iCount=0;iCount < Nodes.length;iCount++)
			{
				logger.info("Getting the Inventory Notes");
				PollThread poll = new PollThread(Nodes[iCount],inventoryMain);
				inventoryPool.assign(poll);
			}
			
			System.gc(); //System Garbage Collection to free the memory.
		
		} 
	}catch(Exception e)
		{
			// Any exception ends the loop and this thread.
			logger.error("Error in the run"+e);
		}
		}

}

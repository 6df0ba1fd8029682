/*
 * Runnable that runs one inventory pass for a single profile and records its outcome through the
 * InventoryDb it was given, which inventory_2 shares across every PollThread. The status moves to
 * 2 before collection, then to 1 when MainInventory returns 0, or to -1 on any other result or
 * exception.
 */
package mcafee;

import com.brilador.sims.Util.PasswordVaultUtil;
import Util.ProfileDetails;

import dbi.InventoryDb;

import inventory.MainInventory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

class PollThread implements Runnable{
	
	private  ProfileDetails NodeProfile;
	private  InventoryDb InvDB;
	public static Logger logger; // To store the Log4j Logbject.
	static String logFile ="";
    
    

    static
	{
		logFile ="../Config/Conf_McAfee.properties";
		 PasswordVaultUtil.loadLogFile(logFile); //To load the Conf File.
		  logger=LogManager.getLogger(PollThread.class.getName());
		
	}
	//Parmeterised Constructor
	PollThread(ProfileDetails Profile, InventoryDb IDBI){
		
		NodeProfile    = Profile;
		InvDB  = IDBI;
		
	}
	
	/**
	 * Status updates follow a fixed order: 2 first, then exactly one final value of 1 or -1.
	 */
	@Override
	public void run() {
		
		try{
			
			 logger.info("Data Collection Started for :  ProfileId" +NodeProfile.getProfileId());
			 
			  //Update the Status for further tracking (2 - Running Inventory)
			 InvDB.UpdateInventoryStatus(NodeProfile.getProfileId(), 2);
			
			  // A new MainInventory is made for each run, so runs share no collector state.
			  MainInventory Inv = new MainInventory();
			  int nStatus  = Inv.Inventory(InvDB, NodeProfile.getProfileId());
			  
			  // Any nonzero result, for example 3 or -5, counts as failure.
			  if(nStatus  ==0)
			  {
				  logger.info("Updating the Inventory Status to1 "
							 +" For the ProfileId"+NodeProfile.getProfileId()
							);
				  InvDB.UpdateInventoryStatus(NodeProfile.getProfileId(),1);
			  }
			  else
			  {
				  logger.info("Updating the Inventory Status to 0 "
							 +" For the ProfileId"+NodeProfile.getProfileId()
							);
				  InvDB.UpdateInventoryStatus(NodeProfile.getProfileId(), -1);
			  }
			  
				 logger.info("Data Collection Ended for ProfileID:  "
				 +NodeProfile.getProfileId()+" and status is "+nStatus);
				 
				 
		
	}catch(Exception e){
		// The exception is logged and the status is set to -1 so the profile does not stay at 2.
		logger.error("DataCollection Exception" +e);
		// Nested so a failing status update is logged and does not escape run.
		try{
			InvDB.UpdateInventoryStatus(NodeProfile.getProfileId(), -1);
		}catch(Exception ex){
			logger.error("DataCollection Exception" +ex);
		}
	}

}
 
}

/*
 * Entry point that loads the McAfee logging configuration once in a static initializer, exits when
 * no command-line argument is given, and otherwise starts one background thread running
 * inventory_2; the arguments are not read beyond their count.
 */
package mcafee;

import com.brilador.sims.Util.PasswordVaultUtil;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class McaFee {
	
	static String logFile=""; //To store the Property file name.
	static int CategoryID  =1; //Dummy Value.
	static Logger logger;
	
	/**
	 * Runs once at class initialization, before main, so logger is already set when the usage
	 * branch calls it.
	 */
	static
	{
		logFile ="../Config/Conf_McAfee.properties";
		  PasswordVaultUtil.loadLogFile(logFile); //To load the Conf File.
		  logger=LogManager.getLogger(McaFee.class.getName());
		  logger.info("The log file name "+McaFee.class.getName());
	} 
	
	public static void main(String[] args) {
		try
		{
			if(args.length <1)
			{
			System.out.println("ERROR: Usage of McaFee Inventory");
			System.out.println("Nmae"+logger.getName());
			logger.error("Commandline argument Count "+args.length+" Exiting");
			try{
				// Exits with status 0, so no inventory thread starts.
				System.exit(0);
		       }catch(Exception e){}
			} 
			// main returns at once, and the JVM keeps running while this thread loops.
			new Thread(new inventory_2()).start();
		
		} catch(Exception e)
		{
			System.out.println("Exeception in the main Funcaion"+e);
		}
}

}

/*
 * A Thread whose run does nothing, so a started instance ends immediately.
 */
package com.brilador.sims.agent.processengine.jobprocessor;

public class JobstatusUpdateThread extends Thread
{
  @Override
  public void run()
  {
  }
}

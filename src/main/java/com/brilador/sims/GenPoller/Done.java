/*
 * Counts running worker threads on this object's monitor. Workers call workerBegin and workerEnd.
 * A coordinator blocks in waitBegin until some worker has started, and in waitDone until the count
 * falls back to zero.
 */
package com.brilador.sims.GenPoller;

public class Done {

	  private int _activeThreads = 0;
	  private boolean _started = false;

	  /**
	   * An interrupt ends either wait early: the flag is restored and the method returns without
	   * its condition being met.
	   */
	  public synchronized void waitDone() {
	    try {
	      while (_activeThreads > 0) wait();
	    } catch (InterruptedException e) { Thread.currentThread().interrupt(); }    
	  }
	  public synchronized void waitBegin() {
		  try {
			  while(_started == false) wait();
		  }catch(InterruptedException e){ Thread.currentThread().interrupt(); }
	  }
	  public synchronized void workerBegin() {
		   _activeThreads++;
		   _started = true;
		   notify();   
	  }
	  public synchronized void workerEnd() {
	    _activeThreads--;
	    notify();   
	  }
	  public synchronized void reset(){
		  _activeThreads = 0;
		  _started = false;
	  }
}

/*
 * Mutable holder for one job's ID, status code, error lookup ID, inventory type and error
 * description. Every member is a plain getter or setter with no checks, so an unset int reads as 0
 * and an unset string reads as null.
 */
package com.brilador.sims.agent.processengine.jobprocessor;

public class JobStatus {
  private int nJobID;
  private int nJobStatus;
  private int nErrorLookupID;
  private String strInventoryType;
  private String strErrorDescription;

  public int getnJobID() {
    return this.nJobID;
  }
  
  public void setnJobID(int nJobID) {
    this.nJobID = nJobID;
  }

  public int getnJobStatus() {
    return this.nJobStatus;
  }
  
  public void setnJobStatus(int nJobStatus) {
    this.nJobStatus = nJobStatus;
  }

  public int getnErrorLookupID() {
    return this.nErrorLookupID;
  }
  
  public void setnErrorLookupID(int nErrorLookupID) {
    this.nErrorLookupID = nErrorLookupID;
  }
  
  public String getStrInventoryType()
  {
    return this.strInventoryType;
  }

  public void setStrInventoryType(String strInventoryType) {
    this.strInventoryType = strInventoryType;
  }


  public String getStrErrorDescription() {
    return this.strErrorDescription;
  }
  
  public void setStrErrorDescription(String strErrorDescription) {
    this.strErrorDescription = strErrorDescription;
  }
}

/*
 * Counts active workers under this object's monitor: workerBegin raises the count and records that
 * a start happened, workerEnd lowers it, and waitBegin or waitDone block until a start is recorded
 * or the count falls to zero.
 */
package com.brilador.sims.ThreadManager;

public class Done {
    
    private int _activeThreads = 0;
    private boolean _started = false;

    public Done() {
    }

    synchronized public void waitDone() {
        try {
            while (_activeThreads > 0)
                wait();
                          
        } catch (InterruptedException e) { 
            // Restores the interrupt flag, so callers can tell the wait ended early.
            Thread.currentThread().interrupt();
        }
    }

    synchronized public void waitBegin() {
        try {
            while (_started == false)
                 wait();                  
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    synchronized public void workerBegin() {
        _activeThreads++;
        _started = true;
        notify();
    }

    synchronized public void workerEnd() {
        _activeThreads--;
        notify();
    }
    
    synchronized public void reset(){
        _activeThreads = 0;
        _started = false;
    }
}

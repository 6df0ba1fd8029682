package com.brilador.sims.capacityplanning;

/**
 * Tracks running workers. waitBegin blocks until some worker has begun, and waitDone blocks until
 * the count returns to zero. An interrupt ends either wait and keeps the thread's interrupt flag set.
 */
public class Done {

    private int _activeThreads = 0;
    private boolean _started = false;

    public synchronized void waitDone() 
    {
        try 
        {
            while (_activeThreads > 0) 
            {
                wait();
            }
        } 
        catch (InterruptedException e) 
        {
            Thread.currentThread().interrupt();
        }
    }

    public synchronized void waitBegin() 
    {
        try 
        {
            while (!_started) 
            {
                wait();
            }
        } 
        catch (InterruptedException e) 
        {
            Thread.currentThread().interrupt();
        }
    }

    public synchronized void workerBegin() 
    {
        _activeThreads++;
        _started = true;
        notify();
    }

    public synchronized void workerEnd() 
    {
        _activeThreads--;
        notify();
    }

    public synchronized void reset() 
    {
        _activeThreads = 0;
        _started = false;
    }
}

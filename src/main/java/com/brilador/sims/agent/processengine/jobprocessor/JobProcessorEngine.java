/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package com.brilador.sims.agent.processengine.jobprocessor;

public class JobProcessorEngine {

}

/*
 * Empty class with no fields or methods.
 */
package com.brilador.sims.agent.utils;

public class AgentRequestData {

}

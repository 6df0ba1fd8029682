/*
 * Pairs an instance's unique name with its collected data string.
 */
package com.brilador.sims.util.dbi;

public class DataObject {
    public String UniqueName = ""; 
    public String Data = "";
}

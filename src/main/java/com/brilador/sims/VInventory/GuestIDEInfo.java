package com.brilador.sims.VInventory;

/**
 * A guest device of the inventory; no details are collected for it yet.
 */
public class GuestIDEInfo {
}

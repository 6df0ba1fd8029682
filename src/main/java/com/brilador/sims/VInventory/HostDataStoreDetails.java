package com.brilador.sims.VInventory;

/**
 * One datastore of a host: name and location as text, capacity and free space as numbers (GB)
 * returned as text, e.g. 50.0 gives "50.0".
 */
public class HostDataStoreDetails {

    private String Name;
    private String Location;
    private double Capacity;
    private double FreeSpace;

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getLocation() {
        return Location;
    }

    public void setLocation(String Location) {
        this.Location = Location;
    }

    public String getCapacity() {
        return Double.toString(Capacity);
    }

    public void setCapacity(double Capacity) {
        this.Capacity = Capacity;
    }

    public String getFreeSpace() {
        return Double.toString(FreeSpace);
    }

    public void setFreeSpace(double FreeSpace) {
        this.FreeSpace = FreeSpace;
    }
}

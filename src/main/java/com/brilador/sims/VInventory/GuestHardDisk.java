/*
 * Holds a disk label and a size, converting size text on input.
 */
package com.brilador.sims.VInventory;

public class GuestHardDisk {

    private String Label;
    private double Summary = 0.0;

    public String getLabel() {
        return Label;
    }

    public void setLabel(String Label) {
        this.Label = Label;
    }

    public String getSummary() {
        return Double.toString(Summary);
    }

    /**
     * "1,048,576 KB" loses its unit and commas and becomes 1048576/1024/1024 = 1.0; commas remain
     * without "KB", so "1,024" throws NumberFormatException.
     */
    public void setSummary(String Data) {

        if (Data.contains("KB")) {
            Data = Data.replace("KB", "");
            Data = Data.replaceAll(",", "");
            Data = (Data.trim());
        }

        double Temp = Double.parseDouble(Data);
        Temp = (Temp) / 1024 / 1024;

        Summary = Temp;
    }

}

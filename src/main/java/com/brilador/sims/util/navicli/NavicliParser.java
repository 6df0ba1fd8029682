package com.brilador.sims.util.navicli;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * The Class NavicliParser is used to parse the Navicli Response
 * These responses are in String format and not in XML
 */
public class NavicliParser {
	
	/** The agent host information. */
    public StringBuffer agentHostInformation=new StringBuffer();
    
    /** The array information. */
    public StringBuffer arrayInformation=new StringBuffer();
    
    /** The hba information. */
    public StringBuffer hbaInformation=new StringBuffer();
    
    /** The sp information. */
    public StringBuffer spInformation=new StringBuffer();
    
    /** The cache information. */
    public StringBuffer cacheInformation=new StringBuffer();
    
    /** The disks information. */
    public StringBuffer disksInformation=new StringBuffer();
    
    /** The lun information. */
    public StringBuffer lunInformation=new StringBuffer();
    
    /** The raid group information. */
    public StringBuffer raidGroupInformation=new StringBuffer();
    
    /** The storage group information. */
    public StringBuffer storageGroupInformation=new StringBuffer();
    
    /** The snap views information. */
    public StringBuffer snapViewsInformation=new StringBuffer();
    
    /** The mirror views information. */
    public StringBuffer mirrorViewsInformation=new StringBuffer();
   
    /** The unparsed information. */
    public StringBuffer unparsedInformation=new StringBuffer();
    
    /** The primary search pattern. */
    String primarySearchPattern=" Information";
   
    /** The primary search confirm. */
    String primarySearchConfirm="---------";
    
    /** The reader. */
    BufferedReader reader=null;
    
    /** The string type. */
    int stringType=0;
    
    /** The error. */
    int error=-1;

    /**
     * This Method sets the String Search Type.
     *
     * @param searchString the section header line
     * @return true if a known section type was recognised
     */
    
    public boolean setType(String searchString){
        boolean typeSet=false;
        String typeString=searchString.toLowerCase();
        if(typeString.contains("agent/host ")){
            stringType=1;
            typeSet=true;
        }else if(typeString.contains("array ")){
            stringType=2;
            typeSet=true;
        }else if(typeString.contains("hba ")){
            stringType=3;
            typeSet=true;
        }else if(typeString.contains("sp ")){
            stringType=4;
            typeSet=true;
        }else if(typeString.contains("cache ")){
            stringType=5;
            typeSet=true;
        }else if(typeString.contains("disks ")){
            stringType=6;
            typeSet=true;
        }else if(typeString.contains("logical units")){
            stringType=7;
            typeSet=true;
        }else if(typeString.contains("raid groups ")){
            stringType=8;
            typeSet=true;
        }else if(typeString.contains("storage groups ")){
            stringType=9;
            typeSet=true;
        }else if(typeString.contains("snapviews ")){
            stringType=10;
            typeSet=true;
        }else if(typeString.contains("mirrorviews ")){
            stringType=11;
            typeSet=true;
        }else{
            stringType=0;
        }
        return typeSet;
    }
    /**
     * Sets the primary search pattern.
     *
     * @param pattern the new primary search pattern
     */
    public void setPrimarySearchPattern(String pattern){
        primarySearchPattern=pattern;
    }
    /**
     * Sets the primary search confirm pattern.
     *
     * @param pattern the new primary search confirm pattern
     */
    public void setPrimarySearchConfirm(String pattern){
        primarySearchConfirm=pattern;
    }
    
    /**
     * Sets the reader.
     *
     * @param reader the new reader
     */
    public void setReader(BufferedReader reader){
        this.reader=reader;
    }
    
    /**
     * This method does the actual parsing of the information.
     *
     * @throws Exception the exception
     */
    public void parse()throws Exception{
        if(reader==null){
            throw new Exception();
        }
        String s=null;
        boolean marked=false;
        String temp=null;
        while((s=reader.readLine())!=null){
            if(s.contains(primarySearchPattern)){
                // skip ahead to the separator line following the header
                temp=reader.readLine();
                StringBuffer skipped=new StringBuffer();
                while(temp!=null && !temp.contains(primarySearchConfirm)){
                    skipped.append("\r\n").append(temp);
                    temp=reader.readLine();
                }
                if(temp!=null && temp.contains(primarySearchConfirm)){
                    if(setType(s)){
                        marked=true;
                        appendToRightString(s+skipped);
                        appendToRightString(temp);
                    }else{
                        appendToRightString(s+skipped);
                        appendToRightString(temp);
                    }
                    continue;       
                }   
                s=s+skipped;
            }
            if(marked!=true){
                unparsedInformation.append(s).append("\r\n");
            }else{
                appendToRightString(s);
            }
        }        
    }
    /**
     * Append it to proper parser per type.
     *
     * @param s the s
     */
    private void appendToRightString(String s){
        switch(stringType){
            case 1: {
                agentHostInformation.append(s).append("\r\n");
                return;
            }
            case 2: {
                arrayInformation.append(s).append("\r\n");
                return;
            }
            case 3: {
                hbaInformation.append(s).append("\r\n");
                return;
            }
            case 4: {
                spInformation.append(s).append("\r\n");
                return;
            }
            case 5: {
                cacheInformation.append(s).append("\r\n");
                return;
            }
            case 6: {
                disksInformation.append(s).append("\r\n");
                return;
            }
            case 7: {
                lunInformation.append(s).append("\r\n");
                return;
            }
            case 8:{
                raidGroupInformation.append(s).append("\r\n");
                return;
            }
            case 9:{
                storageGroupInformation.append(s).append("\r\n");
                return;
            }
            case 10:{
                snapViewsInformation.append(s).append("\r\n");
                return;
            }
            case 11:{
                mirrorViewsInformation.append(s).append("\r\n");
                return;
            }
            default:{
                unparsedInformation.append(s).append("\r\n");
                return;
            }
        }
    }
    
    /**
     * The Debug Method For the Class.
     *
     * @throws Exception the exception
     */
    public void debug()throws Exception{
    	System.out.println("PARSE OK");
    } 
    
    /**
     * The main method for testing.
     *
     * @param args the arguments
     * @throws Exception the exception
     */
    public static void main(String args[])throws Exception{
    	NavicliParser parser = new NavicliParser();
    	String parseFileName = args[0];
    	BufferedReader reader = new BufferedReader(new FileReader(parseFileName));
        parser.setReader(reader);
        long time = System.currentTimeMillis();
        parser.parse();
        long outtime= System.currentTimeMillis();
        System.out.println("Total Time ="+(outtime - time));
    }
}

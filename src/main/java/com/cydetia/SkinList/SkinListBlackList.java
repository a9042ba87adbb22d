/*
 * Keeps the set of banned skin hashes in memory and mirrors it to a text file with one hash per
 * line. loadFile adds each line of the file to the set, and banHash also appends new hashes to the
 * file. isBanned answers lookups from the set alone.
 */
package com.cydetia.SkinList;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashSet;

public class SkinListBlackList {
    private String DataFile;
    
    private HashSet<String> blacklist = new HashSet<>();

    public SkinListBlackList(String datafile) {
        DataFile = datafile;
    }
    
    public void loadFile() throws IOException{
        loadFile(new FileReader(DataFile));
    }
    
    public void loadFile(String file) throws IOException{
        loadFile(new FileReader(file));
    }
    
    /**
     * Lines are added as they are read, so an empty file leaves the set unchanged and repeated
     * lines collapse into one entry; readLine strips the \r\n that banHash writes.
     */
    public void loadFile(FileReader file) throws IOException{
        String s;
        BufferedReader inputStream = new BufferedReader(file);
        
        while((s = inputStream.readLine()) != null){
            blacklist.add(s);
        }
        
        inputStream.close(); 
    }
    
    public void banHash(String hash) throws IOException{    
            // Skipping hashes already in the set keeps the file from gaining duplicate lines.
            if(!blacklist.contains(hash)){
                blacklist.add(hash);
                
                BufferedWriter outputStream = new BufferedWriter(new FileWriter(DataFile, true));
                outputStream.write(hash + "\r\n");
                outputStream.close();
            }
    }
    
    /**
     * Adds to the set only, so the hash is gone after clear runs or the server stops.
     */
    public void banHashNoSave(String hash){
        blacklist.add(hash);
    }
    
    public boolean isBanned(String hash){
        return blacklist.contains(hash);
    }
    
    public void clear(){
        blacklist.clear();
    }
    
    public int size(){
        return blacklist.size();
    }
}

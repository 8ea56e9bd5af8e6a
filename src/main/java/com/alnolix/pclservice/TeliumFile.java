package com.alnolix.pclservice;

import java.io.Serializable;

/** 
 * TeliumFile class 
 */
public class TeliumFile implements Serializable {

    /** The name. */
    public String name;
    
    /** The path. */
    public String path;
    
    /** The size. */
    public Integer size;
    
    /** if the instance is a directory*/
    public Boolean directory;

    /**
     * Instantiates a new telium file.
     */
    public TeliumFile() {
        this.name = null;
        this.path = null;
        // The size defaults to zero rather than null, so toString prints "(0 bytes)" for a default
        // instance.
        this.size = 0;
        this.directory = false;
    }


    /**
     * Any argument may be null. toString skips null fields, and the getters return them unchanged.
     */
    public TeliumFile(String name, String path, Integer size, Boolean pDirectory) {
       this.name = name;
       this.path = path;
       this.size = size;
       this.directory = pDirectory;
    }

    /**
     * Gets the file name.
     * 
     * @return the file name
     */
    public String getName() {
        return this.name;
    }

    /**
     * Gets the file path.
     * 
     * @return the file path
     */
    public String getPath() {
        return this.path;
    }

    /**
     * Gets the file size in bytes.
     * 
     * @return the file size
     */
    public Integer getSize() {
        return this.size;
    }
  
    /**
     * Gets if the instance is a directory or not.
     * 
     * @return the directory value
     */
    public Boolean isDirectory() {
        return this.directory;
    }

    /**
     * Describes the file with its name, size and path.
     * 
     * @return the string result
     */
    @Override
    public String toString() {
        // Each part is added only when its field is non-null. For example, a name of "a" and a
        // size of 5 with a null path gives "TeliumFile: a (5 bytes)".
        String ret = "TeliumFile:";
        if(this.name != null) {
            ret += " "+this.name;
        }
        if(this.size != null) {
            ret += " ("+this.size+" bytes)";
        }
        if(this.path != null) {
            ret += " at "+this.path;
        }
        return ret;
    }
}

/*
 * Holds the descriptive strings of one smart card type, set once by the constructor and read
 * through the name and version getters.
 */
package com.sun.ut.service;

/**
 * A smart card type the server can probe for.
 */
public class SmartCard {

    private String name;
    private String model;
    private String description;
    private String vendor;
    private String version;
    private String type;
    private String location;
    private String configFile;

    /**
     * All eight parameters are strings stored in field order without checks, so the compiler
     * cannot catch two arguments passed in swapped positions.
     */
    public SmartCard(String name, String model, String description, String vendor,
                     String version, String type, String location, String configFile) {
        this.name = name;
        this.model = model;
        this.description = description;
        this.vendor = vendor;
        this.version = version;
        this.type = type;
        this.location = location;
        this.configFile = configFile;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }
}

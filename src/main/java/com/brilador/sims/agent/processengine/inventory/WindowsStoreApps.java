/*
 * Holds one Windows Store app package record as nine strings: name, display name, publisher,
 * architecture, version, full package name, install location, package family name and
 * dependencies. Jackson binds it from JSON through the getStrX and setStrX accessors, so the JSON
 * keys take bean names such as strName and strPublisher.
 */
package com.brilador.sims.agent.processengine.inventory;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * With ignoreUnknown, Jackson skips JSON keys that have no matching property instead of failing
 * the whole read, so extra package properties in the input are dropped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WindowsStoreApps {
    /**
     * All fields start null, so a JSON input that omits a key leaves that field null rather than
     * empty.
     */
    private String strName;
    private String strDisplayName;
    private String strPublisher;
    private String strArchitecture;
    private String strVersion;
    private String strPackageFullName;
    private String strInstallLocation;
    private String strPackageFamilyName;
    /**
     * Kept as one string, not a list, so several dependencies keep whatever separators the input
     * used.
     */
    private String strDependencies;

    // Getters
    public String getStrName() {
        return strName;
    }

    public String getStrDisplayName() {
        return strDisplayName;
    }

    public String getStrPublisher() {
        return strPublisher;
    }

    public String getStrArchitecture() {
        return strArchitecture;
    }

    public String getStrVersion() {
        return strVersion;
    }

    public String getStrPackageFullName() {
        return strPackageFullName;
    }

    public String getStrInstallLocation() {
        return strInstallLocation;
    }

    public String getStrPackageFamilyName() {
        return strPackageFamilyName;
    }

    public String getStrDependencies() {
        return strDependencies;
    }

    // Setters
    public void setStrName(String name) {
    	strName = name;
    }

    public void setStrDisplayName(String displayName) {
        this.strDisplayName = displayName;
    }

    public void setStrPublisher(String publisher) {
        this.strPublisher = publisher;
    }

    public void setStrArchitecture(String architecture) {
        this.strArchitecture = architecture;
    }

    public void setStrVersion(String version) {
        this.strVersion = version;
    }

    public void setStrPackageFullName(String packageFullName) {
        this.strPackageFullName = packageFullName;
    }

    public void setStrInstallLocation(String installLocation) {
        this.strInstallLocation = installLocation;
    }

    public void setStrPackageFamilyName(String packageFamilyName) {
        this.strPackageFamilyName = packageFamilyName;
    }

    public void setStrDependencies(String dependencies) {
        this.strDependencies = dependencies;
    }
}

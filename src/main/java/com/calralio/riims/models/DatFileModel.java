package com.calralio.riims.models;

/**
 * One group template to upload: the class section id and the Base64 content of its .dat file
 * (kept in "path").
 */
public class DatFileModel {
    private String classSection;
    private String path;

    public String getClassSection() {
        return classSection;
    }

    public void setClassSection(String classSection) {
        this.classSection = classSection;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}

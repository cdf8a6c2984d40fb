/*
 * Holds one recording's file path, which is fixed at construction.
 */
package com.soltara.voicechanger.model;

public class Record {

    private final String path;

    public Record(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}

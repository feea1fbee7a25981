/*
 * Pairs a numeric codepage ID with its name, which toString returns.
 */
package com.ralvofen.system;

public class Codepage {
    public int ID;
    public String Name;

    public Codepage(int id, String name) {
        this.ID = id;
        this.Name = name;
    }

    @Override
    public String toString() {
        return this.Name;
    }
}

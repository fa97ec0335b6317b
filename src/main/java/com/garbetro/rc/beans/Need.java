/*
 * Immutable pair of an int id and a name, used by the tests as popup menu rows.
 */
package com.garbetro.rc.beans;

public class Need {
    private int id;
    private String name;

    public Need(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

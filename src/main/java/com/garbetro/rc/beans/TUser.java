/*
 * Row of the tuser table holding one cookie as a name and a role. The id is not generated, so
 * callers give each row its own id; the empty constructor lets the table code build instances when
 * reading.
 */
package com.garbetro.rc.beans;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 站点cookie：name=role
 */
@Table(name = "tuser")
public class TUser {
    @Column(name = "id", isId = true, autoGen = false)
    private int id;
    @Column(name = "name")
    private String name;
    @Column(name = "role")
    private String role;

    public TUser() {
    }

    public TUser(int id, String name, String role) {
        this.id = id;
        this.name = name;
        this.role = role;
    }

    public String getName() {
        return name;
    }

    public String getRole() {
        return role;
    }
}

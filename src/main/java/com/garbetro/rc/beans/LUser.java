/*
 * Row of the luser table, with an integer id and a string utype; only utype has accessors.
 */
package com.garbetro.rc.beans;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 登录会员，utype：1企业会员，2个人会员
 */
@Table(name = "luser")
public class LUser {
    @Column(name = "id", isId = true)
    private int id;
    @Column(name = "utype")
    private String utype;

    public String getUtype() {
        return utype;
    }

    public void setUtype(String utype) {
        this.utype = utype;
    }
}

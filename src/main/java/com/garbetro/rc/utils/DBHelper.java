/*
 * Lazily created singleton around one DbManager for the garbetro.db database at version 1. It
 * reads and writes the member row and the cookie rows. Every method catches DbException, logs it
 * under the DBHelper tag and returns null or false instead of throwing.
 */
package com.garbetro.rc.utils;

import com.garbetro.rc.beans.LUser;
import com.garbetro.rc.beans.TUser;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 本地数据库：登录会员(LUser)和站点cookie(TUser)
 */
public class DBHelper {
    private static DBHelper instance;
    private DbManager db;

    private DBHelper() {
        try {
            db = x.getDb(new DbManager.DaoConfig().setDbName("garbetro.db").setDbVersion(1));
        } catch (DbException e) {
            LogUtils.LOGE("DBHelper", e.getMessage());
        }
    }

    /**
     * Synchronized, so two threads cannot both see a null instance and open the database twice.
     */
    public static synchronized DBHelper getInstance() {
        if (instance == null) {
            instance = new DBHelper();
        }
        return instance;
    }

    public List<TUser> getAppCookies() {
        try {
            // Returns every stored cookie row, or null on a database error; WebCookieUtil checks
            // for that null.
            return db.findAll(TUser.class);
        } catch (DbException e) {
            LogUtils.LOGE("DBHelper", e.getMessage());
            return null;
        }
    }

    public LUser getLuser() {
        try {
            // Returns the first member row, or null when the query fails.
            return db.findFirst(LUser.class);
        } catch (DbException e) {
            LogUtils.LOGE("DBHelper", e.getMessage());
            return null;
        }
    }

    public Boolean updateUser(String utype) {
        try {
            // True only when the update reports at least one changed row, so an empty luser table
            // gives false.
            return db.update(LUser.class, null, new KeyValue("utype", utype)) > 0;
        } catch (DbException e) {
            LogUtils.LOGE("DBHelper", e.getMessage());
            return false;
        }
    }

    public Boolean delCookies() {
        try {
            db.delete(TUser.class);
            return true;
        } catch (DbException e) {
            LogUtils.LOGE("DBHelper", e.getMessage());
            return false;
        }
    }

    public Boolean setLoginInfo(List<TUser> list) {
        try {
            // Each row is written under the id it carries, because TUser ids are not generated.
            db.saveOrUpdate(list);
            return true;
        } catch (DbException e) {
            LogUtils.LOGE("DBHelper", e.getMessage());
            return false;
        }
    }
}

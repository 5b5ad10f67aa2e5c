/*
 * Reads the stored user through the User DAO, picks a display name from it, and can delete all
 * stored user rows.
 */
package com.solsano.mlyx.db.impl;

import android.content.Context;
import android.text.TextUtils;

import com.solsano.mlyx.app.LuoApplication;
import com.solsano.mlyx.db.User;
import com.solsano.mlyx.db.UserDao;

import java.util.List;

public class UserManager {

    Context context;
    UserDao userDao;
    public UserManager( Context context) {
        this.context = context;
        userDao = LuoApplication.getDaoSession(context).getUserDao();
    }

    public String getUserName() {
        // Uses the first loaded row; on an empty table get(0) throws IndexOutOfBoundsException, so
        // callers need a stored user.
        List<User> users = userDao.loadAll();
        User user = users.get(0);
        if(user!=null){
            // Fallback order is nickname, real name, username, then email; the phone number is
            // returned last even when it is empty. Example: an empty nickname and real name with
            // username "abc" give "abc".
            if(!TextUtils.isEmpty(user.getNickname())){
                return user.getNickname();
            }else if(!TextUtils.isEmpty(user.getRealname())){
                return user.getRealname();
            }else if(!TextUtils.isEmpty(user.getUsername())){
                return user.getUsername();
            }else if(!TextUtils.isEmpty(user.getEmail())){
                return user.getEmail();
            }else {
                return user.getPhone_number();
            }
        }
        return null;
    }

    public User getUser() {
        List<User> users = userDao.loadAll();
        // Same first-row rule as getUserName; an empty table throws IndexOutOfBoundsException.
        return users.get(0);
    }

    public void clearUserInfo() {
        userDao.deleteAll();
    }
}

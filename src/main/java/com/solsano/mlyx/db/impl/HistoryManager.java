/*
 * Stores search history entries through the History DAO, with one entry per keyword. Saving a
 * keyword that is already stored only refreshes its time, and loadAll returns entries newest
 * first.
 */
package com.solsano.mlyx.db.impl;

import android.content.ContentValues;
import android.content.Context;

import com.solsano.mlyx.app.LuoApplication;
import com.solsano.mlyx.db.History;
import com.solsano.mlyx.db.HistoryDao;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.xutils.common.util.LogUtil;

public class HistoryManager implements IHistoryDao {

    Context context;
    HistoryDao hisDao;

    public HistoryManager( Context context) {
        this.context = context;
        hisDao = LuoApplication.getDaoSession(context).getHistoryDao();
    }

    @Override
    public void saveOrReplace(History history) {
        // This lookup expects at most one row per keyword; saving through this method adds a row
        // only when none with that keyword exists.
        History his = findByKeyWords(history.getKeywords());
        // 如果没查到，直接插入
        if(his==null){
            hisDao.insert(history);
        }else{
            // 有，则更新
            his.setTime(history.getTime());
            // The stored row keeps its own id, so the replace updates it in place; apart from the
            // time, the fields of the passed history are not used.
            hisDao.insertOrReplace(his);
        }
    }

    @Override
    public History findByKeyWords(String keywords) {
        return  hisDao.queryBuilder().where(HistoryDao.Properties.Keywords.eq(keywords)).build().unique();
    }

    @Override
    public History findById(int id) {
        return hisDao.queryBuilder().where(HistoryDao.Properties.Id.eq(id)).build().unique();
    }

    @Override
    public void updateHisItemByKeyWords(String keyWords, long time) {
        ContentValues cv = new ContentValues();
        cv.put("TIME", time);
        String whereArgs[] = {keyWords};
        // Updates the TIME column by keyword with a raw SQL update that bypasses the DAO; the
        // affected-row count returned by update is not used, and the log text is fixed.
        LuoApplication.getDaoSession(context).getDatabase().update("HISTORY", cv, "KEYWORDS=?", whereArgs);
        LogUtil.e("a 行受影响...");
    }

    @Override
    public void clear() {
        hisDao.deleteAll();
    }

    @Override
    public List<History> loadAll() {
        List<History> list =  hisDao.loadAll();
        // Sorts by time, larger first, and equal times keep their order. Example: times 5, 9, 7
        // come out as 9, 7, 5.
        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object o, Object o2) {
                return compareByTime((History)o, (History)o2);
            }

            public int compareByTime(History o1, History o2) {
                int result=0;
                if(o1.getTime()<o2.getTime())result=1;
                else if(o1.getTime()>o2.getTime()) result=-1;
                return result;
            }
        });
        return list;
    }
}

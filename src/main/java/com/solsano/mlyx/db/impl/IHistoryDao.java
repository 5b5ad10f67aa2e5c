/*
 * Operations for the search history store: save or refresh by keyword, look up by keyword or id,
 * update a keyword's time, clear, and list.
 */
package com.solsano.mlyx.db.impl;

import com.solsano.mlyx.db.History;

import java.util.List;

public interface IHistoryDao {

    void saveOrReplace(History history);

    History findByKeyWords(String keywords);

    History findById(int id);

    void updateHisItemByKeyWords(String keyWords, long time);

    void clear();

    List<History> loadAll();
}

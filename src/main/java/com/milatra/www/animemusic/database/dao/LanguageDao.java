/*
 * Declares how language entries are looked up by wordId, inserted in bulk and all deleted.
 */
package com.milatra.www.animemusic.database.dao;

import com.milatra.www.animemusic.database.entity.DbEntry;

import java.util.List;

public interface LanguageDao {
    DbEntry findByWordId(String wordId);


    void insertAll(List<DbEntry> entries);

    void deleteAll();
}

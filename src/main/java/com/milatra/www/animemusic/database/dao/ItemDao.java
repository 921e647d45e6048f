/*
 * Declares the reads and writes over ChannelEntity rows. These cover eight list queries with no
 * arguments, a lookup of one entity by a string id, and list lookups by one, two, four, six or ten
 * string keys. Updating one entity, inserting a list and deleting every row complete the set.
 */
package com.milatra.www.animemusic.database.dao;

import com.milatra.www.animemusic.database.entity.ChannelEntity;

import java.util.List;

/**
 * Every interface and its methods are already abstract in Java, so the abstract modifiers here
 * change nothing.
 */
public abstract interface ItemDao {
    public abstract List<ChannelEntity> findAll();

    public abstract List<ChannelEntity> findAllOldest();

    public abstract List<ChannelEntity> findAllRecent();

    public abstract List<ChannelEntity> findAllShortest();

    public abstract List<ChannelEntity> findAllLongest();

    public abstract List<ChannelEntity> findAllByNameLength();

    public abstract List<ChannelEntity> findAllShuffled();

    public abstract List<ChannelEntity> findAllMostViewed();

    public abstract ChannelEntity findOne(String feedItemId);

    public abstract List<ChannelEntity> findByKey(String wordCN);

    public abstract List<ChannelEntity> findByKeyAndValue(String wordCN, String wordEN);

    public abstract List<ChannelEntity> findByFourKeys(String wordCN, String wordTW, String wordEN, String wordJP);

    public abstract List<ChannelEntity> findBySixKeys(String k1, String k2, String k3, String k4, String k5, String k6);

    public abstract List<ChannelEntity> findByTenKeys(String k1, String k2, String k3, String k4, String k5, String k6, String k7, String k8, String k9, String k10);

    public abstract void update(ChannelEntity feedItem);

    public abstract void deleteAll();

    public abstract void insertAll(List<ChannelEntity> feedItems);
}

/*
 * Checks the two DAOs against the app's Room database on Robolectric: rows go in through
 * insertAll, and every finder, update and deleteAll is read back by the stIds or fields it
 * returns. setUp takes the shared instance and clears all tables, so each test sees only its own
 * rows.
 */
package com.milatra.www.animemusic.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.milatra.www.animemusic.database.dao.ItemDao;
import com.milatra.www.animemusic.database.dao.LanguageDao;
import com.milatra.www.animemusic.database.entity.ChannelEntity;
import com.milatra.www.animemusic.database.entity.DbEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The database job on the main thread, as the app runs it. AppDatabase is one instance per
 * process, so each test starts from empty tables.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {
    private AppDatabase db;

    @Before
    public void setUp() {
        db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        db.clearAllTables();
    }

    private static ChannelEntity tube(String stId, String name, String xx, String yy, String atDate, String lengths, String view) {
        // Only stId, name, the xx and yy keys, date, lengths and view vary; every other column is
        // fixed, so all rows share w1 and u1.
        return new ChannelEntity("1", "0", "w1", stId, name, xx, yy, atDate, lengths, view, "u1", "0", "0", "0", "");
    }

    /** The stIds in the order returned; sorted when the finder orders by RANDOM(). */
    private static List<String> ids(List<ChannelEntity> tubes, boolean sort) {
        List<String> ids = new ArrayList<>();
        for (ChannelEntity tube : tubes) {
            ids.add(tube.getStId());
        }
        if (sort) Collections.sort(ids);
        return ids;
    }

    @Test
    public void tubesWrittenWithInsertAllComeBackThroughEachFinder() {
        ItemDao dao = db.tubeDao();
        dao.insertAll(Arrays.asList(
                tube("a", "b2", "1", "1", "2019-01-02", "100", "5"),
                tube("b", "a10", "1", "2", "2019-01-03", "9", "40"),
                tube("c", "a9", "2", "1", "2019-01-01", "1000", "300"),
                tube("d", "c", "3", "3", "2019-01-04", "90", "7")));

        // The expected orders are those the data gives. findAll compares names as text, so a10 <
        // a9 < b2 < c gives b, c, a, d. By date: c, a, b, d. By lengths compared as numbers: b 9,
        // d 90, a 100, c 1000. By view: c 300, b 40, d 7, a 5.
        assertEquals(Arrays.asList("b", "c", "a", "d"), ids(dao.findAll(), false));
        assertEquals(Arrays.asList("c", "a", "b", "d"), ids(dao.findAllOldest(), false));
        assertEquals(Arrays.asList("d", "b", "a", "c"), ids(dao.findAllRecent(), false));
        assertEquals(Arrays.asList("b", "d", "a", "c"), ids(dao.findAllShortest(), false));
        assertEquals(Arrays.asList("c", "a", "d", "b"), ids(dao.findAllLongest(), false));
        assertEquals(Arrays.asList("d", "c", "a", "b"), ids(dao.findAllByNameLength(), false));
        assertEquals(Arrays.asList("c", "b", "d", "a"), ids(dao.findAllMostViewed(), false));
        // Only the set of ids can be compared here, since the order is random.
        assertEquals(Arrays.asList("a", "b", "c", "d"), ids(dao.findAllShuffled(), true));

        // a% matches the names a10 and a9, which belong to b and c.
        assertEquals(Arrays.asList("b", "c"), ids(dao.findByKey("a%"), true));
        assertEquals(Arrays.asList("b"), ids(dao.findByKeyAndValue("1", "2"), true));
        // The keys act as allowed xx values and then allowed yy values: with {1,3} and {1,3}, a
        // (1,1) and d (3,3) qualify, while b (1,2) and c (2,1) do not. Likewise six keys admit
        // every row except d (3,3), and ten keys admit only d.
        assertEquals(Arrays.asList("a", "d"), ids(dao.findByFourKeys("1", "3", "1", "3"), true));
        assertEquals(Arrays.asList("a", "b", "c"), ids(dao.findBySixKeys("0", "1", "2", "0", "1", "2"), true));
        assertEquals(Arrays.asList("d"), ids(dao.findByTenKeys("1", "2", "3", "4", "5", "3", "4", "5", "6", "7"), true));
        assertEquals("a9", dao.findOne("c").getName());
        assertNull(dao.findOne("x"));

        // update rewrites the row with the same id.
        ChannelEntity renamed = tube("c", "z", "2", "1", "2019-01-01", "1000", "300");
        // update matches rows by id, so the new entity needs the stored row's generated id; the
        // size of 4 afterwards shows no row was added.
        renamed.setId(dao.findOne("c").getId());
        dao.update(renamed);
        assertEquals("z", dao.findOne("c").getName());
        assertEquals(4, dao.findAll().size());

        dao.deleteAll();
        assertTrue(dao.findAll().isEmpty());
    }

    @Test
    public void languageRowsAreFoundByWordIdUntilDeleted() {
        LanguageDao dao = db.languageDao();
        dao.insertAll(Arrays.asList(
                new DbEntry("S6", "Site", "SiteTW", "SiteCN", "SiteJP", "1", "https://e/en", "https://e/tw", "https://e/cn", null),
                new DbEntry("S9", "Use", "UseTW", "UseCN", "UseJP", "1", "https://u/en", "https://u/tw", "https://u/cn", "https://u/jp")));

        DbEntry site = dao.findByWordId("S6");
        assertEquals("SiteCN", site.getWordCN());
        assertEquals("https://e/tw", site.getUrlTW());
        // A null url is stored and read back as null, not as empty text.
        assertNull(site.getUrlJP());
        assertEquals("https://u/jp", dao.findByWordId("S9").getUrlJP());
        assertNull(dao.findByWordId("S10"));

        dao.deleteAll();
        assertNull(dao.findByWordId("S6"));
    }
}

/*
 * Pins the history store's rules. searchAll lists rows in insertion order. Adding an existing
 * historyID replaces that row and moves it to the end. searchByID gives null for an unknown id,
 * and delByID removes only its own row and ignores an absent id.
 */
package com.alvenor.mlwaterimg.Bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alvenor.mlwaterimg.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The history rules the list and viewer rest on: insertion order and one row per historyID. */
@RunWith(RobolectricTestRunner.class)
public class HistoryBeanSqlUtilTest {

    private final HistoryBeanSqlUtil mDb = HistoryBeanSqlUtil.getInstance();

    @Before
    public void setUp() {
        // Binds the singleton to this test's application before any query.
        mDb.initDbHelp(AppDriver.app());
    }

    private static HistoryBean row(String id, String path) {
        // Only historyID and path vary; type and time are fixed so the order comes from insertion
        // alone.
        return new HistoryBean(null, id, "Rotate", path, "", "", "2024-01-01 10:00:00");
    }

    private List<String> paths() {
        List<String> paths = new ArrayList<>();
        for (HistoryBean bean : mDb.searchAll()) {
            paths.add(bean.getImgPathSrc());
        }
        return paths;
    }

    @Test
    public void searchAllKeepsInsertionOrderAndAddReplacesTheSameHistoryID() {
        mDb.add(row("b", "/b1"));
        mDb.add(row("a", "/a"));
        mDb.add(row("c", "/c"));
        assertEquals(List.of("/b1", "/a", "/c"), paths());

        // Re-adding "b" leaves three rows and puts "/b2" last, so a replace acts as delete plus
        // insert, not an in-place update.
        mDb.add(row("b", "/b2"));
        assertEquals(3, mDb.searchAll().size());
        assertEquals("/b2", mDb.searchByID("b").getImgPathSrc());
        assertEquals(List.of("/a", "/c", "/b2"), paths());
    }

    @Test
    public void searchByIDIsNullWhenAbsentAndDelByIDRemovesOnlyThatRow() {
        assertNull(mDb.searchByID("x"));
        mDb.add(row("x", "/x"));
        mDb.add(row("y", "/y"));
        mDb.delByID("x");
        assertNull(mDb.searchByID("x"));
        assertEquals(List.of("/y"), paths());
        // Deleting an unknown id throws nothing and changes nothing.
        mDb.delByID("absent");
        assertEquals(List.of("/y"), paths());
    }
}

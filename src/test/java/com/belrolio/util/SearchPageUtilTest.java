/*
 * Builds a home list with a duplicated offer and one tag, then checks the flat list
 * SearchPageUtil.determineSearchPageDataList makes from them, first locked and then with the
 * unlock flag set.
 */
package com.belrolio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belrolio.model.HomeData;
import com.belrolio.model.OfferData;
import com.belrolio.model.OfferTagData;
import com.belrolio.model.SearchPageData;

import org.junit.Test;

import java.util.ArrayList;

/** The search list: tags first, each offer once, offers past the home limit locked until unlocked. */
public class SearchPageUtilTest {
    /**
     * Only the id, the title and "10" are set; every other argument is null, an empty list or
     * false.
     */
    private static OfferData offer(String id) {
        return new OfferData(null, id, "Offer " + id, null, "10", null, null, null, null, null, null, null,
                new ArrayList<>(), null, new ArrayList<>(), null, null, null, null, null, false, null, null, false, null);
    }

    @Test
    public void listsTagsThenUniqueOffersAndLocksAdditionalOnes() {
        ArrayList<HomeData> home = new ArrayList<>();
        home.add(new HomeData(offer("a")));
        home.add(new HomeData(offer("a")));
        home.add(new HomeData(offer("b")));
        home.add(new HomeData(offer("c")));
        ArrayList<OfferTagData> tags = new ArrayList<>();
        tags.add(new OfferTagData("tag_all", "All"));

        // With a limit of 2 the result is tag_all, a, b, c: the second a is dropped, a and b fall
        // within the limit, and c lies past it.
        ArrayList locked = SearchPageUtil.determineSearchPageDataList(home, 2, new ArrayList(), tags, false, new ArrayList<>());
        assertEquals(4, locked.size());
        assertEquals("tag_all", ((SearchPageData) locked.get(0)).mTagData.tagId);
        assertEquals("b", ((SearchPageData) locked.get(2)).mOfferData.uniqueId);
        assertFalse(((SearchPageData) locked.get(2)).getIsLocked());
        assertTrue(((SearchPageData) locked.get(3)).getIsLocked());

        // The same input with the unlock flag set to true leaves c unlocked.
        ArrayList unlocked = SearchPageUtil.determineSearchPageDataList(home, 2, new ArrayList(), tags, true, new ArrayList<>());
        assertFalse(((SearchPageData) unlocked.get(3)).getIsLocked());
    }
}

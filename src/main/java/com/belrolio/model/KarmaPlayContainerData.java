/*
 * Wraps a list of KarmaPlayData entries, with a check for multiple entries and direct access to
 * and replacement of the first entry.
 */
package com.belrolio.model;

import java.util.ArrayList;

public class KarmaPlayContainerData {
	public ArrayList<KarmaPlayData>  entries;

	public KarmaPlayContainerData(ArrayList<KarmaPlayData> entriesParam) {
		entries = entriesParam;
	}


	public boolean checkHasMultipleEntries() {
		return entries.size() >= 2;
	}

	public KarmaPlayData getFirstEntry() {
		return entries.get(0);
	}



	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// access to the KarmaPlay loot data entries
	//
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////


	public ArrayList<KarmaPlayData> getKarmaPlayDataList() {
		// Returns the live list itself, not a copy.
		return entries;
	}


	public void setFirstEntry(KarmaPlayData kpEntryParam) {
		// Replaces index 0 and never appends, so an empty list throws IndexOutOfBoundsException.
		entries.set(0, kpEntryParam);
	}

}

/*
 * Keeps one process-wide list of video priorities in a static field. The getter creates an empty
 * list on first use, and saveVideoEntries replaces the whole list; neither touches storage.
 */
package com.belrolio.localcache;

import android.content.Context;

import com.belrolio.model.VideoPriority;

import java.util.ArrayList;

/**
 * Memory only. Not persisted.
 */
public class DbVideoPriorityEntry {
    public static ArrayList videoPriorities;

    private DbVideoPriorityEntry() {
    }

    public static ArrayList<VideoPriority> getAllVideoPriorities(Context context) {
        if (videoPriorities == null) {
            videoPriorities = new ArrayList<VideoPriority>();
        }
        return videoPriorities;
    }

    // Memory only; context is not used.
    @SuppressWarnings("Unused")
    public static void saveVideoEntries(ArrayList<VideoPriority> videoEntries,
                                        Context context) {
        videoPriorities = videoEntries;
    }
}

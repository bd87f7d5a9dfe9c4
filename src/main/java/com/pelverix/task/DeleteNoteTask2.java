package com.pelverix.task;

import android.content.Context;

/**
 * DeleteNoteTask for a note of the notes list: bookFrom "0" (a local book) deletes at once, any
 * other is marked deleted for the next sync. tipView tells the screen it was opened on a single
 * note.
 */
public class DeleteNoteTask2 extends DeleteNoteTask {

    private final boolean tipView;

    public DeleteNoteTask2(Context context, String rid, boolean tipView, String bookFrom) {
        // Only the exact string "0" deletes at once. null or any other value marks the note for
        // the next sync.
        super(context, rid, "0".equals(bookFrom));
        this.tipView = tipView;
    }

    public boolean isTipView() {
        return tipView;
    }
}

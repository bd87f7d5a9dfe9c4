package com.pelverix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.core.sdk.task.AsyncTask;
import com.pelverix.R;
import com.pelverix.adapter.AudioPlayListAdapter;
import com.pelverix.audio.AudioPlayActivity;
import com.pelverix.audio.MediaInfoLoaderImpl;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;

import java.util.List;

import roboguice.inject.InjectView;

/**
 * 播放列表: the chapters of an audio book. Opened from the player it hands the chosen chapter
 * back ("changeInfo", "position"); opened from the book detail it starts the player there.
 */
public class AudioPlayListActivity extends SupperActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Decides what an item click does: true hands the chapter back as a result, false starts the
     * player.
     */
    private static final String KEY_FROM_PLAYER = "from_player";

    @InjectView(R.id.act_audio_play_list_lv)
    private ListView listView;

    @InjectView(R.id.act_audio_play_list_title_tv)
    private TextView titleView;

    @InjectView(R.id.act_audio_play_list_close_tv)
    private TextView closeView;

    private Book book;

    private AudioPlayListAdapter adapter;

    private MediaInfoLoaderImpl loader;

    public static Intent newBookDetailIntent(Context context, String bookId, Book book) {
        return newIntent(context, bookId, book, false);
    }

    public static Intent newAudioPlayIntent(Context context, String bookId, Book book) {
        return newIntent(context, bookId, book, true);
    }

    private static Intent newIntent(Context context, String bookId, Book book, boolean fromPlayer) {
        Intent intent = new Intent(context, AudioPlayListActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("book", book);
        intent.putExtra(KEY_FROM_PLAYER, fromPlayer);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_audio_play_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        book = (Book) getIntent().getSerializableExtra("book");
        // Without a Book the screen closes at once, before any listener, loader or adapter is set.
        if (book == null) {
            finish();
            return;
        }
        titleView.setText(book.getBookTitle());
        closeView.setOnClickListener(this);
        loader = new MediaInfoLoaderImpl(book);
        // The adapter is given the same loader that fetches the chapter list.
        adapter = new AudioPlayListAdapter(this, loader);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        loadChapters();
    }

    private void loadChapters() {
        new AsyncTask<List<OnLineChapterInfo>>() {
            @Override
            protected List<OnLineChapterInfo> doInBackground() throws Exception {
                return loader.getChapterList();
            }

            @Override
            protected void onSuccess(List<OnLineChapterInfo> chapters) {
                super.onSuccess(chapters);
                // The load may finish after the screen is closed; then the list is left alone.
                if (isSelfDestoryed()) {
                    return;
                }
                // Cleared first so a repeated load does not duplicate chapters.
                adapter.removeAllItems();
                if (chapters != null) {
                    for (OnLineChapterInfo chapter : chapters) {
                        adapter.appendItem(chapter, null);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list position doubles as the chapter index, both in the returned result and for the
        // player.
        OnLineChapterInfo chapter = (OnLineChapterInfo) adapter.getItemAt(position).getData();
        if (chapter == null) {
            return;
        }
        if (getIntent().getBooleanExtra(KEY_FROM_PLAYER, false)) {
            Intent data = new Intent();
            data.putExtra("changeInfo", chapter);
            data.putExtra("position", position);
            // Set before finish so the caller receives the chapter and its position.
            setResult(Activity.RESULT_OK, data);
        } else {
            startActivity(AudioPlayActivity.createIntentForBookChapter(this, book, position));
        }
        // The list closes in both cases.
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v == closeView) {
            finish();
        }
    }
}

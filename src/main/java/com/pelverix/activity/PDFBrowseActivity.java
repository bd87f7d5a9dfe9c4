package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.Book;
import com.pelverix.util.PdfPluginUtil;

import roboguice.inject.InjectView;

/**
 * Opens a PDF book with the PDF reader plugin (PdfPluginUtil offers its download when it is not
 * installed yet). The screen stays with a button to try again.
 */
public class PDFBrowseActivity extends SupperActivity implements View.OnClickListener {

    @InjectView(R.id.act_pdf_browse_title_tv)
    private TextView titleView;

    @InjectView(R.id.act_pdf_browse_open_tv)
    private TextView openView;

    private Book book;

    public static Intent createIntent(Context context, Book book) {
        Intent intent = new Intent(context, PDFBrowseActivity.class);
        intent.putExtra("data", book);
        return intent;
    }

    public static Intent newIntent(Context context, Book book) {
        return createIntent(context, book);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_pdf_browse;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The book comes as a Serializable extra under "data" (see createIntent). Without it, the
        // screen finishes before any view is touched, so neither titleView nor PdfPluginUtil ever
        // gets a null book.
        book = (Book) getIntent().getSerializableExtra("data");
        if (book == null) {
            ToastUtil.show(this, "书籍不存在!");
            finish();
            return;
        }
        titleView.setText(book.getBookTitle());
        openView.setOnClickListener(this);
        // The reader opens once on start. openView repeats the same call, so the screen stays
        // usable after the first attempt.
        PdfPluginUtil.open(this, book);
    }

    @Override
    public void onClick(View v) {
        if (v == openView) {
            PdfPluginUtil.open(this, book);
        }
    }
}

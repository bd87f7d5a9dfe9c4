/*
 * Hosts the catalog fragment for a cartoon book. newIntent stores the Book as a Serializable under
 * "book", and onCreate reads it back and passes it to the fragment declared in the layout.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.fragment.CartoonMenuFragment;
import com.pelverix.model.Book;

public class CartoonCatalogActivity extends SupperActivity {

	public static Intent newIntent(Context context,Book book) {
		Intent intent = new Intent(context, CartoonCatalogActivity.class);
		intent.putExtra("book", book);
		return intent;
	}
	
	@Override
	protected int getContentView() {
		return R.layout.act_cartoon_catalog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Book book=(Book) getIntent().getSerializableExtra("book");
		CartoonMenuFragment fragment=null;
		// A missing fragment or one of another type throws here; the exception is only printed and
		// the fragment never receives the book.
		try {
			fragment = (CartoonMenuFragment) getSupportFragmentManager().findFragmentById(R.id.act_cartoon_catalog_frag);
			fragment.setBook(book);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Supplies Guice bindings only through @Provides methods, since configure adds none. Each provider
 * is a singleton, so the injector creates the DbHelper and each API object once and gives the same
 * instance to every injection point.
 */
package com.pelverix.roboguice;

import api.BookApi;
import api.BookSeriesApi;
import api.LegacyCommunityApi;
import api.UserApi;

import android.content.Context;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.pelverix.db.DbHelper;

import java.io.Serializable;

public class GuiceModule extends AbstractModule implements Serializable {

	private static final long serialVersionUID = 1L;

	@Override
	protected void configure() {
	}

	/**
	 * Guice supplies the Context argument from its own bindings, so the injector must have a
	 * Context bound.
	 */
	@Provides
	@Singleton
	DbHelper dbHelper(Context context) {
		return new DbHelper(context);
	}

	@Provides
	@Singleton
	UserApi userService() {
		return new UserApi();
	}

	@Provides
	@Singleton
	BookApi bookService() {
		return new BookApi();
	}
	
	@Provides
	@Singleton
	LegacyCommunityApi bookCommentService() {
		return new LegacyCommunityApi();
	}
	
	@Provides
	@Singleton
	BookSeriesApi bookPacketService() {
		return new BookSeriesApi();
	}

}

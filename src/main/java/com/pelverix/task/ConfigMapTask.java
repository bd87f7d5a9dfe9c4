/*
 * Reads a string-to-string map of book file name keys from the book DAO and returns it unchanged;
 * the task takes no parameters beyond its context.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.BookDao;

import java.util.Map;

/**
 * 这个类是根据名称搞ID
 * 
 * 
 */
public class ConfigMapTask extends BaseTask<Map<String, String>> {
	@Inject
	BookDao bookDao;


		@Override
		protected Map<String, String> run() throws Exception
		{
			return loadConfig();
		}
		
		public ConfigMapTask(Context context)
		{
			super(context);
		}
		
		
		protected Map<String, String> loadConfig() throws Exception
		{
			return bookDao.getBookFileNameKeys();
		}
	}

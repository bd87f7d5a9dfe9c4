package com.baoyz.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a context and the list of {@link d_2} items of a menu.
 */
public class a_2 {

	private Context a;

	private List<d_2> b;

	private int c;


	public a_2(Context context) {
		a = context;
		b = new ArrayList<d_2>();
	}

	public Context a() {
		return a;
	}

	public void a(d_2 item) {
		b.add(item);
	}
	
	public void b(d_2 item) {
		b.remove(item);
	}

	/**
	 * This returns the backing list itself, so changes to it change this menu.
	 */
	public List<d_2> b() {
		return b;
	}
	
	public d_2 a(int index) {
		return b.get(index);
	}

	public int c() {
		return c;
	}

	/**
	 * c only stores the value. Nothing here validates it.
	 */
	public void b(int viewType) {
		this.c = viewType;
	}
	
}

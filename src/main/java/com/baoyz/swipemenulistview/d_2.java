package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * An item that can be added to an {@link a_2}
 * with {@link a_2#a(d_2)}.
 */
public class d_2 {
	
	private Context b;
	
	private int a;
	
	private String c;
	
	private Drawable d;
	
	private Drawable e;

    private int f;

    private int g;

	
	private int h;
	
	private int i = 0;
	
	private int j = 0;
	
	private int k = 0;
	
	private int l = 0;
	
	private int m = 0;
	
	private int n = 0;

	public d_2(Context context) {
		b = context;
	}

	public int a() {
		return a;
	}

	public void a(int id) {
		this.a = id;
	}
	
	/**
	 * This returns f, which is set by c(int), not by b(int).
	 */
	public int b() {
		return f;
	}
	
	/**
	 * This returns g, which is set by b(int).
	 */
	public int c() {
		return g;
	}

	public void b(int height) {
		this.g = height;
	}
	
	public void c(int width) {
		this.f = width;
	}
	

	public String d() {
		return c;
	}

	public void a(String title) {
		this.c = title;
	}

	/**
	 * The string is resolved through the context given to the constructor.
	 */
	public void d(int resId) {
		a(b.getString(resId));
	}

	public Drawable e() {
		return d;
	}

	public void a(Drawable icon) {
		this.d = icon;
	}

	public void e(int resId) {
		this.d = b.getResources().getDrawable(resId);
	}

	public Drawable f() {
		return e;
	}

	public void b(Drawable background) {
		this.e = background;
	}

	public void f(int resId) {
		this.e = b.getResources().getDrawable(resId);
	}

	public int g() {
		return h;
	}

	/**
	 * h has no default, so it is 0 until set.
	 */
	public void g(int mTitleColor) {
		this.h = mTitleColor;
	}

	public int h() {
		return i;
	}

	public void h(int titleSize) {
		this.i = titleSize;
	}

	public int i() {
		return j;
	}

	public void i(int titleStyle) {
		this.j = titleStyle;
	}
	
	/**
	 * The arguments run left, top, right, bottom, but the getters are j() for top, k() for left,
	 * l() for right and m() for bottom.
	 */
	public void a(int left,int top,int right,int bottom){
		this.l = left;
		this.k = top;
		this.m = right;
		this.n = bottom;
	}
	
	
	public int j(){
		return k;
	}
	
	public void j(int paddingTop){
		this.k = paddingTop;
	}
	
	
	public int k(){
		return l;
	}
	
	public void k(int paddingLeft){
		this.l = paddingLeft;
	}
	
	
	public int l(){
		return m;
	}
	
	public void l(int paddingRight){
		this.m = paddingRight;
	}
	
	
	public int m(){
		return n;
	}
	
	public void m(int paddingBottom){
		this.n = paddingBottom;
	}

}

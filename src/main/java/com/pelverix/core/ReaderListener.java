/*
 * Callbacks a reader raises: delay, refresh, menu toggle, sound change, page turn.
 */
package com.pelverix.core;

public interface ReaderListener {


	void onDelay(long delay);

	void onPageRefreshed();

	void onToggleMenu();

	void onSoundChanged(boolean On);

	void onPageTurn();

}

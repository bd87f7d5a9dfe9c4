package com.pelverix.exception;

/**
 * Raised when a chapter load hit the network on the main thread; carries the page the reader was
 * on so the reader can reopen it.
 */
public class MyNetworkOnMainThreadException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * The index given at construction; it also appears in the message, e.g. "network on main
     * thread, page 3".
     */
    private final int pageIndex;

    public MyNetworkOnMainThreadException(int pageIndex) {
        super("network on main thread, page " + pageIndex);
        this.pageIndex = pageIndex;
    }

    public int getPageIndex() {
        return pageIndex;
    }
}

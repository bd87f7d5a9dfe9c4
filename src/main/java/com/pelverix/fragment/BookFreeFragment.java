/*
 * A BookHotFragment that reports itself as the free hot page and uses hobby id 3.
 */
package com.pelverix.fragment;

public class BookFreeFragment extends BookHotFragment{
    @Override
    protected boolean isFreeHotPage() {
        return true;
    }
    @Override
    protected void initHobbyId() {
        currentHobbyId = 3;
    }
}

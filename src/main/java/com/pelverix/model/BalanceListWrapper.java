/*
 * Wraps a public list of BalanceInfo entries in one object. The list starts null.
 */
package com.pelverix.model;

import java.util.ArrayList;

public class BalanceListWrapper {
    public ArrayList<BalanceInfo> infos;
}

/*
 * A BookHotFragment subclass that declares nothing of its own and inherits all of its behaviour.
 */
package com.pelverix.fragment;

public class BookHotFragmentCopy extends BookHotFragment {
}

/*
 * Subclass with no members; its only effect is the different fromId that BookClubCommentFragment's
 * onItemClick builds from its class name.
 */
package com.pelverix.fragment;

public class BookClubCommentFragmentChild extends BookClubCommentFragment {
}

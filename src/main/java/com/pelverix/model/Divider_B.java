package com.pelverix.model;

/**
 * 橫條分隔線
 *
 */
public class Divider_B {
}

/*
 * Declares class BR with a single public integer constant, _all, equal to zero.
 */
package com.gallerix.honestapp;

public class BR {
  public static final int _all = 0;
}

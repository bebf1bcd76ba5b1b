/*
 * Data-binding id table; its only entry, _all, is 0 and matches InnerBrLookup.
 */
package com.selbetor.ecgvideo;

public class BR {
  public static final int _all = 0;
}

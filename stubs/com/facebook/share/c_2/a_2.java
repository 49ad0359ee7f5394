package com.facebook.share.c_2;

/**
 * Stand-in for Facebook's share result (a share service, not rebuilt).
 */
public class a_2 {
}

/*
 * Returns a random UUID string in upper case, with its hyphens.
 */
package com.synerex.mobile.util;

import java.util.UUID;

/** 随机GUID */
public class RandomGUID {
	public static String GUID() {
		return UUID.randomUUID().toString().toUpperCase();
	}
}

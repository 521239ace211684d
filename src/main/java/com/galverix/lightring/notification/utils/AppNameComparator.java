/*
 * Orders ApplicationInfo entries alphabetically by their name field, ignoring case by upper-casing
 * both names before comparing.
 */
package com.galverix.lightring.notification.utils;

import android.content.pm.ApplicationInfo;

import java.util.Comparator;

public class AppNameComparator implements Comparator<ApplicationInfo> {

	@Override
	public int compare(ApplicationInfo ln, ApplicationInfo rn) {
		return ln.name.toUpperCase().compareTo(rn.name.toUpperCase());
	}
}

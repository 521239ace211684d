/*
 * A logging facade with six levels. Each level comes in a form tagged with LOGTAG and a form that
 * appends "/" and a caller tag, plus two e overloads that take an Exception. Every call feeds its
 * text to logDebug, which builds a timestamped transcript in the static field of the same name
 * while isLogging is on. That transcript and the isLogging switch are public, process-wide static
 * state, so other code can turn capture on, read the text, or reset it by assignment. The logcat
 * gate checks only the base tag, so enabling a level for a sub-tag alone has no effect.
 */
package com.galverix.lightring.notification.utils;

import android.annotation.SuppressLint;
import android.os.Build;
import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Each call first records the message, formatted with its arguments, in the in-memory buffer
 * when isLogging is set. It then writes to logcat only on eng or userdebug builds, or when the
 * "Cutout Light" tag is enabled for that level. Exceptions, including bad format strings, are
 * swallowed so logging never throws.
 */
public class LogUtils {

	public static final String LOGTAG = "Cutout Light";

	/**
	 * Evaluated once at class load from Build.TYPE, this is false on ordinary user builds.
	 */
	public static final boolean DEBUG = "eng".equals(Build.TYPE) || "userdebug".equals(Build.TYPE);
	/**
	 * Each entry has the form "HH:mm:ss:SSS: message\n". Entries are appended by string
	 * concatenation, and nothing in this class trims or clears the text.
	 */
	public static String logDebug = "";
	/**
	 * This is off by default, and while it is off logDebug adds nothing to the transcript.
	 */
	public static boolean isLogging = false;
	@SuppressLint("SimpleDateFormat")
	public static void logDebug(String info){
		try {
			if(isLogging) {
				Date date = new Date();
				// A fresh formatter is created on each call because SimpleDateFormat instances are
				// not thread-safe to share.
				DateFormat formatter = new SimpleDateFormat("HH:mm:ss:SSS"); 
				String dateFormatted = formatter.format(date);
				logDebug += dateFormatted + ": "+ info +"\n";
				Log.e("Cutout Light/GALVERIX", info);			
			}
		} catch(Exception e) {}
	}
    public static void v(String format, Object... args) {
    	try {
	    	// The message is formatted only when args are supplied, so "100% done" with no args
	    	// passes through unchanged. With args, a stray % makes String.format throw. The catch
	    	// then swallows it, and that message reaches neither the transcript nor logcat.
	    	logDebug((args != null && args.length != 0) ? String.format(format, args) : format);
	        if (DEBUG || Log.isLoggable(LOGTAG, Log.VERBOSE)) {
	            Log.v(LOGTAG, (args != null && args.length != 0) ? String.format(format, args) : format);
	        }
    	} catch(Exception e) {}
    }

    public static void v(String tag, String msg, Object... args) {
    	try {
	    	logDebug((args != null && args.length != 0) ? String.format(msg, args) : msg);
	        if (DEBUG || Log.isLoggable(LOGTAG, Log.VERBOSE)) {
	            // With tag "Svc", the logcat tag becomes "Cutout Light/Svc", while the isLoggable
	            // check above still uses the bare LOGTAG.
	            Log.v(LOGTAG + "/" + tag, (args != null && args.length != 0) ? String.format(msg, args) : msg);
	        }
    	} catch(Exception e) {}
    }

    public static void d(String format, Object... args) {
    	try {
	    	logDebug((args != null && args.length != 0) ? String.format(format, args) : format);
	        if (DEBUG || Log.isLoggable(LOGTAG, Log.DEBUG)) {
	            Log.d(LOGTAG, (args != null && args.length != 0) ? String.format(format, args) : format);
	        }
    	} catch(Exception e) {}
    }

    public static void d(String tag, String msg, Object... args) {
    	try {
	    	logDebug((args != null && args.length != 0) ? String.format(msg, args) : msg);
	        if (DEBUG || Log.isLoggable(LOGTAG, Log.DEBUG)) {
	            Log.d(LOGTAG + "/" + tag, (args != null && args.length != 0) ? String.format(msg, args) : msg);
	        }
    	} catch(Exception e) {}
    }

    public static void i(String format, Object... args) {
    	try {
	    	logDebug((args != null && args.length != 0) ? String.format(format, args) : format);
	        if (DEBUG || Log.isLoggable(LOGTAG, Log.INFO)) {
	            Log.i(LOGTAG, (args != null && args.length != 0) ? String.format(format, args) : format);
	        }
    	} catch(Exception e) {}
    }

    public static void i(String tag, String msg, Object... args) {
    	try {
	    	logDebug((args != null && args.length != 0) ? String.format(msg, args) : msg);
	        if (DEBUG || Log.isLoggable(LOGTAG, Log.INFO)) {
	            Log.i(LOGTAG + "/" + tag, (args != null && args.length != 0) ? String.format(msg, args) : msg);
	        }
    	} catch(Exception e) {}
    }

    public static void w(String format, Object... args) {
    	try {
	    	logDebug((args != null && args.length != 0) ? String.format(format, args) : format);
	        if (DEBUG || Log.isLoggable(LOGTAG, Log.WARN)) {
	            Log.w(LOGTAG, (args != null && args.length != 0) ? String.format(format, args) : format);
	        }
    	} catch(Exception e) {}
    }

    public static void w(String tag, String msg, Object... args) {
    	try {
	    	logDebug((args != null && args.length != 0) ? String.format(msg, args) : msg);
	        if (DEBUG || Log.isLoggable(LOGTAG, Log.WARN)) {
	            Log.w(LOGTAG + "/" + tag, (args != null && args.length != 0) ? String.format(msg, args) : msg);
	        }
    	} catch(Exception e) {}
    }

    public static void e(String format, Object... args) {
    	try {
	    	logDebug((args != null && args.length != 0) ? String.format(format, args) : format);
	        if (DEBUG || Log.isLoggable(LOGTAG, Log.ERROR)) {
	            Log.e(LOGTAG, (args != null && args.length != 0) ? String.format(format, args) : format);
	        }
    	} catch(Exception e) {}
    }

    public static void e(String tag, String msg, Object... args) {
    	try {
	    	logDebug((args != null && args.length != 0) ? String.format(msg, args) : msg);
	        if (DEBUG || Log.isLoggable(LOGTAG, Log.ERROR)) {
	            Log.e(LOGTAG + "/" + tag, (args != null && args.length != 0) ? String.format(msg, args) : msg);
	        }
    	} catch(Exception e) {}
    }

    /**
     * A call such as e("msg", ex) resolves to this overload rather than the varargs form, because
     * Java prefers non-varargs matches. The stack trace goes to logcat only, and the transcript
     * gets just msg.
     */
    public static void e(String msg, Exception e) {
    	try {
	    	logDebug(msg);
	        if (DEBUG || Log.isLoggable(LOGTAG, Log.ERROR)) {
	            Log.e(LOGTAG, msg, e);
	        }
    	} catch(Exception e1) {}
    }

    /**
     * The tagged counterpart of e(String, Exception). A (String, String, Exception) call binds
     * here rather than to the varargs e.
     */
    public static void e(String tag, String msg, Exception e) {
    	try {
	    	logDebug(msg);
	        if (DEBUG || Log.isLoggable(LOGTAG, Log.ERROR)) {
	            Log.e(LOGTAG + "/" + tag, msg, e);
	        }
    	} catch(Exception e1) {}
    }

    // What a Terrible Failure
    public static void wtf(String format, Object... args) {
    	try {
	    	logDebug((args != null && args.length != 0) ? String.format(format, args) : format);
	        // The wtf variants are gated on the ASSERT level rather than ERROR.
	        if (DEBUG || Log.isLoggable(LOGTAG, Log.ASSERT)) {
	            Log.wtf(LOGTAG, (args != null && args.length != 0) ? String.format(format, args) : format);
	        }
    	} catch(Exception e) {}
    }

    public static void wtf(String tag, String msg, Object... args) {
    	try {
	    	logDebug((args != null && args.length != 0) ? String.format(msg, args) : msg);
	        if (DEBUG || Log.isLoggable(LOGTAG, Log.ASSERT)) {
	            Log.wtf(LOGTAG + "/" + tag, (args != null && args.length != 0) ? String.format(msg, args) : msg);
	        }
    	} catch(Exception e) {}
    }
}

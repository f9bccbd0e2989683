package com.TorvoVio.OnlinePlayer.util;

import android.os.Environment;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class MyUtils {

	/**
	 * Extensions and their MIME types, paired by index. A type without a subtype stands for any
	 * subtype of it.
	 */
	public static final String[] extMimeMapExt = {
		"3gp", "asf", "avi", "flv", "m4v", "mkv", "mov", "mp4", "mpeg", "mpg", "rm", "rmvb", "ts",
		"vob", "webm", "wmv", "aac", "amr", "ape", "flac", "m4a", "mid", "mp3", "ogg", "wav", "wma",
		"jpg", "png", "gif", "txt", "htm", "html", "pdf", "zip", "apk"};
	public static final String[] extMimeMapMime = {
		"video/3gpp", "video/x-ms-asf", "video/x-msvideo", "video/x-flv", "video/x-m4v",
		"video/x-matroska", "video/quicktime", "video/mp4", "video/mpeg", "video/mpeg",
		"video/vnd.rn-realvideo", "video", "video/mp2t", "video/mpeg", "video/webm", "video/x-ms-wmv",
		"audio/aac", "audio/amr", "audio/x-ape", "audio/flac", "audio/mp4", "audio/midi", "audio/mpeg",
		"audio/ogg", "audio/x-wav", "audio/x-ms-wma",
		"image/jpeg", "image/png", "image/gif", "text/plain", "text/html", "text/html",
		"application/pdf", "application/zip", "application/vnd.android.package-archive"};

	/**
	 * For example 1536 gives "1.5 KB" and 500 gives "500 B".
	 */
	public static String fileSizeToString(long size) {
		String[] units = {"B", "KB", "MB", "GB", "TB"};
		double value = size;
		int unit = 0;
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		if (unit == 0) {
			return size + " " + units[0];
		}
		return String.format(Locale.US, "%.1f %s", value, units[unit]);
	}

	/**
	 * 3725 seconds gives "01:02:05"; without alwaysShowHours an hour-less time gives "02:05". With
	 * withUnits the parts are labelled instead: "1h 2m 5s".
	 */
	public static String secondsToHMS(long seconds, boolean alwaysShowHours, boolean withUnits) {
		if (seconds < 0) {
			seconds = 0;
		}
		long hours = seconds / 3600;
		long minutes = seconds % 3600 / 60;
		long secs = seconds % 60;
		if (withUnits) {
			return (hours > 0 || alwaysShowHours ? hours + "h " : "") + minutes + "m " + secs + "s";
		}
		if (hours > 0 || alwaysShowHours) {
			return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, secs);
		}
		return String.format(Locale.US, "%02d:%02d", minutes, secs);
	}

	/**
	 * The MIME type for an extension, compared in lowercase; an unknown one matches any type.
	 */
	public static String getMimeTypeForExt(String ext) {
		String lower = ext.toLowerCase(Locale.US);
		for (int i = 0; i < extMimeMapExt.length; i++) {
			if (extMimeMapExt[i].equals(lower)) {
				return extMimeMapMime[i].contains("/") ? extMimeMapMime[i] : extMimeMapMime[i] + "/*";
			}
		}
		return "*/*";
	}

	/**
	 * True when the name's extension is an audio or video type of the table, e.g. "clip.MKV".
	 */
	public static boolean isMediaFiles(String name) {
		int extPos = name.lastIndexOf(".");
		if (extPos < 0 || extPos == name.length() - 1) {
			return false;
		}
		String mime = getMimeTypeForExt(name.substring(extPos + 1));
		return mime.startsWith("audio") || mime.startsWith("video");
	}

	/**
	 * The external storage folder, with a trailing "/" when withSeparator is set.
	 */
	public static String getExternalDir(boolean withSeparator) {
		String dir = Environment.getExternalStorageDirectory().getAbsolutePath();
		if (withSeparator && !dir.endsWith("/")) {
			dir += "/";
		}
		return dir;
	}

	public static String getDefaultSavePath() {
		return getExternalDir(false);
	}

	/**
	 * Bytes free for this application under path, or 0 when unknown.
	 */
	public static long getFreeSpace(String path) {
		return new File(path).getUsableSpace();
	}

	/**
	 * Deletes a file, or a folder with all it holds.
	 */
	public static void DeleteRecursive(String path) {
		File file = new File(path);
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				DeleteRecursive(child.getAbsolutePath());
			}
		}
		file.delete();
	}

	/**
	 * Lowercase hexadecimal MD5 of the UTF-8 text.
	 */
	public static String toMd5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The path itself when nothing is there yet, else the first free "name(1).ext", "name(2).ext"...
	 */
	public static String uniqueFileName(String path) {
		if (!new File(path).exists()) {
			return path;
		}
		int slash = path.lastIndexOf("/");
		int dot = path.lastIndexOf(".");
		String base = dot > slash ? path.substring(0, dot) : path;
		String ext = dot > slash ? path.substring(dot) : "";
		for (int i = 1;; i++) {
			String candidate = base + "(" + i + ")" + ext;
			if (!new File(candidate).exists()) {
				return candidate;
			}
		}
	}

	/**
	 * The index-th part of text split at separator (taken literally), or "" when there is none:
	 * getToken("key|value", "|", 1) gives "value".
	 */
	public static String getToken(String text, String separator, int index) {
		if (text == null) {
			return "";
		}
		String[] parts = text.split(java.util.regex.Pattern.quote(separator), -1);
		return index >= 0 && index < parts.length ? parts[index] : "";
	}
}

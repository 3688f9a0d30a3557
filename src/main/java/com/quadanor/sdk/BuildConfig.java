package com.quadanor.sdk;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}

package com.weltador.slg01.sea3;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}

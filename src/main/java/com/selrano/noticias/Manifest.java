package com.selrano.noticias;

/**
 * Manifest is a public final class that holds static definitions of
 * permissions
 */
public final class Manifest {
	/**
	 * The permission constants
	 */
	public static final class permission {
		/**
		 * The <code>C2D_MESSAGE</code> permission string.
		 */
		public static final String C2D_MESSAGE = "com.urbanairship.push.sample.permission.C2D_MESSAGE";
	}
}

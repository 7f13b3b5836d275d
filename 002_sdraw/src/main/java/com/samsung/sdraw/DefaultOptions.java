/*
 * BaseOptions preset whose constructor switches the inherited enabled flag on.
 */
package com.samsung.sdraw;

final class DefaultOptions extends BaseOptions {
	public DefaultOptions()
	{
		enabled = true;
	}
}

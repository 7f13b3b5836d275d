package com.samsung.spen.lib.input.core;

/**
 * Receiver of pen detach and attach; SettingViewManager only holds a field of this type.
 */
public class SPenDetachmentReceiver {
}

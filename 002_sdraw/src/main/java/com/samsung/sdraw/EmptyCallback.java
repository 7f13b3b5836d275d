package com.samsung.sdraw;

/** Simple empty callback only. */
final class EmptyCallback implements Callback
{
}

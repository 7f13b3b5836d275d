/*
 * Adds nothing to PenMode and inherits all of its behavior unchanged.
 */
package com.samsung.sdraw;

class DefaultPenMode extends PenMode {
}

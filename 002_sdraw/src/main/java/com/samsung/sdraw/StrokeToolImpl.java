/*
 * Concrete StrokeTool that adds no behaviour of its own.
 */
package com.samsung.sdraw;

final class StrokeToolImpl extends StrokeTool {

}

/*
 * Declares no members; it only tags the types that implement it.
 */
package com.samsung.sdraw;

interface Marker {
   
}

package com.samsung.sdraw;

/**
 * Selection behavior that adds nothing to the sprite's own selected flag.
 */
class NoOpBehavior extends NoOpSelectable {
}

package com.rentezo.psslite.activities;

/**
 * What a drag does to a crop highlight: nothing, move it whole, or move the touched edges.
 */
public enum CropDragMode {
	None, Move, Grow;
}

/*
 * Lists where a picture comes from; MainActivity passes one as the "type" extra.
 */
package com.rentezo.psslite.activities;

public enum ImageSource {
	CAMERA, GALLERY;
}

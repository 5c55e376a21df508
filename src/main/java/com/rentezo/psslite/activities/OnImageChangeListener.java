/*
 * Declares no methods; it serves only as a type that classes can implement.
 */
package com.rentezo.psslite.activities;

public interface OnImageChangeListener {
}

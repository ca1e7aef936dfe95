/*
 * Empty interface with no methods, used only as a type.
 */
package com.beldavik;

public interface StepListener {
}

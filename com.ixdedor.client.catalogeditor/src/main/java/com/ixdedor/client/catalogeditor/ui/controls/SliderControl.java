/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.ixdedor.client.catalogeditor.ui.controls;

public class SliderControl
{
}

/*
 * Lists the languages that Country.load() accepts for the country names.
 */
package com.selsatec.android.widget.countypicker.countrypicker;

/**
 * The language of the country names.
 */
public enum Language
{
	ENGLISH
}

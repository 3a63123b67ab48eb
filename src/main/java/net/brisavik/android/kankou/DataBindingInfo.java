/*
 * Declares an empty public class with no fields or methods.
 */
package net.brisavik.android.kankou;

public class DataBindingInfo {
}

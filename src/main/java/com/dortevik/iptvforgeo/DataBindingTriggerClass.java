/*
 * Declares an empty public class with no fields, methods or behaviour.
 */
package com.dortevik.iptvforgeo;

public class DataBindingTriggerClass {
}

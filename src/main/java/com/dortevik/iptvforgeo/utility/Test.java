/*
 * The same integrity helper as Node, under the name some screens use.
 */
package com.dortevik.iptvforgeo.utility;

public class Test extends Node {
}

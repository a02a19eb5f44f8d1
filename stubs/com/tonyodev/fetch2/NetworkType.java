/*
 * Stand-in for the fetch2 library, which no registry here serves: the networks a request may use.
 * ALL, the only kind the app asks for, lets a download run on any connection.
 */
package com.tonyodev.fetch2;

public enum NetworkType {
    ALL
}

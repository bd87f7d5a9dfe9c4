/*
 * Where a bought list is loaded from: the server, a file, or automatically.
 */
package com.pelverix.enums;

public enum Request_Type_For_Buyed_List {
    load_by_server, load_by_file, load_by_auto
}

// Stand-in for the maker's permission library (com.brabevel.yypermissionlibrary): the answer of a
// permission request, granted or not, with a message.
package com.brabevel.yypermissionlibrary.SDK;

public interface OnPerListener {
    void result(boolean granted, String msg);
}

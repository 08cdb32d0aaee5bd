/*
 * Callback interface: implementations receive a SwipeMenu in create and fill it in.
 */
package com.garlalor.ygrz.widget.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}

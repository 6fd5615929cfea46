/*
 * Drawer and back-press callbacks for fragments; each method has an empty default body, so
 * implementers override only what they need.
 */
package com.galrevo.app.guiatel.util

import android.content.Context
import android.support.v7.widget.Toolbar
import android.view.MenuItem

interface InterfaceFragmento {
    fun onDrawerOpened(categoria: String, parent_ctx: Context, toolb: Toolbar? = null, item: MenuItem? = null){}
    fun onDrawerOpened(){}
    fun onDrawerClosed(){}
    fun onBackPresionado(){}
}

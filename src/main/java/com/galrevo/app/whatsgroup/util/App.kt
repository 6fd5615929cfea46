/*
 * Sets up the process when it starts: it reads the saved theme id from default preferences and
 * turns on Firebase Realtime Database disk persistence. The companion holds flags for the whole
 * process and one shared Glide option set that loads images at 80x80, crops them to a circle and
 * caches everything on disk.
 */
package com.galrevo.app.whatsgroup.util

import android.app.Application
import android.graphics.Point
import android.preference.PreferenceManager

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.firebase.database.DatabaseException
import com.google.firebase.database.FirebaseDatabase

class App : Application(){

    companion object {
        val SCREEN_SIZE = Point()
        var admin = false
        var block_intersticial = false
        var id_tema = "0"

        val reques = RequestOptions()
            .override(80, 80)
            .circleCrop()
            .diskCacheStrategy(DiskCacheStrategy.ALL)

    }

    override fun onCreate() {
        super.onCreate()

        val pref = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        id_tema = pref.getString("TEMA_APP","0")
        // Firebase allows persistence to be set only before the database is first used, so a
        // DatabaseException here is printed and startup goes on.
        try{
            FirebaseDatabase.getInstance().setPersistenceEnabled(true)
        }catch (e: DatabaseException){
            e.printStackTrace()
        }

    }
}

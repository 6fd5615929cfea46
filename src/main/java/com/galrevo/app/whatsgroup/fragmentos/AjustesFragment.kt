/*
 * Shows the settings screen: the view holds a container and a button, and 600 ms after each start,
 * if the fragment is still visible, a new preference fragment fills the container and the button
 * is wired to a confirmation dialog. The inner AFragment loads its preferences from XML. It
 * listens to the default SharedPreferences from its onCreate until its onDestroy. A change to the
 * theme or language key updates app state, goes back, and recreates MainActivity. ctx is set in
 * onCreateView and used by every later callback, so view creation must come first.
 */
package com.galrevo.app.whatsgroup.fragmentos

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceFragment
import android.preference.PreferenceManager
import android.support.v4.app.Fragment
import android.content.DialogInterface
import android.content.SharedPreferences
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import com.galrevo.app.whatsgroup.MainActivity
import com.galrevo.app.whatsgroup.R
import com.galrevo.app.whatsgroup.util.App
import com.galrevo.app.whatsgroup.util.LocaleHelper

class AjustesFragment : Fragment() {
    /**
     * Assigned in onCreateView and read by onStart and the dialog callbacks, so none of them may
     * run before the view exists.
     */
    lateinit var ctx: MainActivity
    var pref: SharedPreferences? = null
    var fragmento_preferencia: AFragment? = null
    var btn_block: Button? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        ctx = activity as MainActivity
        val v = inflater.inflate(R.layout.fragment_ajustes, container, false)
        // Only looked up here; the click listener is attached later in the delayed runnable, so
        // taps in the first 600 ms after start do nothing.
        btn_block = v.findViewById(R.id.btn_block_publicidad)
        return v
    }

    override fun onStart() {
        super.onStart()
        ctx.swipe(false)
        val retraso = Handler(Looper.getMainLooper())
        // Runs on the main thread after 600 ms; the isVisible check skips the whole setup if the
        // fragment was hidden or removed in the meantime.
        retraso.postDelayed(object : Runnable {
            override fun run() {
                if (isVisible) {
                    fragmento_preferencia = AFragment()
                    try {
                        // AFragment is a framework PreferenceFragment, so it goes through the
                        // activity's framework fragmentManager, not the support one. Each start
                        // replaces the container with a fresh instance. A failing commit is only
                        // printed, and the button listener is still set below.
                        ctx.fragmentManager.beginTransaction().replace(R.id.contenido_ajustes, fragmento_preferencia).disallowAddToBackStack().commit()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    btn_block?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            val ctw = ContextThemeWrapper(ctx, R.style.MiAlertTheme)
                            val d = android.support.v7.app.AlertDialog.Builder(ctw).setTitle(getString(R.string.block_publicity))
                            d.setMessage(getString(R.string.block_publicity_msg))
                            d.setCancelable(false)
                            d.setPositiveButton("Ok", object : DialogInterface.OnClickListener {
                                override fun onClick(p0: DialogInterface?, p1: Int) {
                                    // Confirming shows the video interstitial and then leaves the
                                    // settings screen; publi must be non-null here or the !!
                                    // throws.
                                    ctx.publi!!.mostrarVideoIntersticial()
                                    ctx.onBackPressed()
                                }
                            })
                            // Cancel only closes the dialog; setCancelable(false) above means the
                            // buttons are the only way out.
                            d.setNegativeButton("Cancel", object : DialogInterface.OnClickListener {
                                override fun onClick(p0: DialogInterface?, p1: Int) {

                                }
                            })
                            d.create().show()
                        }
                    })
                }
            }
        }, 600L)
    }

    class AFragment : PreferenceFragment(), SharedPreferences.OnSharedPreferenceChangeListener {
        var pref: SharedPreferences? = null

        fun registrarListener() {
            val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
            prefs.registerOnSharedPreferenceChangeListener(this)
        }
        fun unregisterListener(){
            PreferenceManager.getDefaultSharedPreferences(activity).unregisterOnSharedPreferenceChangeListener(this)
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            addPreferencesFromResource(R.xml.ajustes)
            // Registration here is paired with the unregister in onDestroy, so changes are heard
            // for the fragment's whole lifetime, even while it is not shown.
            registrarListener()
        }

        override fun onDestroy() {
            unregisterListener()
            super.onDestroy()
        }

        override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
            val ctx = activity as MainActivity
            if(key== "TEMA_APP") {
                // Falls back to "0" when the key is missing; GruposFragment reads App.id_tema and
                // picks the dark divider only for "0".
                val t = sharedPreferences.getString("TEMA_APP", "0")
                App.id_tema = t
                // Both branches go back first and then recreate the activity so the new theme or
                // locale is applied on rebuild.
                ctx.onBackPressed()
                ctx.recreate()
            }else if(key=="Locale.Helper.Selected.Language") {
                val lang = sharedPreferences.getString("Locale.Helper.Selected.Language", "en")
                // Falls back to "en" when no language is stored.
                LocaleHelper.setLocale(ctx, lang)
                ctx.onBackPressed()
                ctx.recreate()
            }

        }
    }
}

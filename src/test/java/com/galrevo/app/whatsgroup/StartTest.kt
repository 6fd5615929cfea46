package com.galrevo.app.whatsgroup

import android.widget.TextView
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.messaging.FirebaseMessaging
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class StartTest : AppHarness() {

    @Test
    fun startShowsTheListTheCountsAndTheDrawer() {
        guardar("amigos", "Amigos 1", "https://chat.whatsapp.com/a1")
        guardar("deportes", "Futbol", "https://chat.whatsapp.com/d1")
        FirebaseDatabase.getInstance().getReference("categorias/amigos").setValue(1)
        FirebaseDatabase.getInstance().getReference("categorias/deportes").setValue(4)

        val act = iniciar(2)

        assertTrue(FirebaseMessaging.getInstance().subscribedTopics.contains("NUEVOS_GRUPOS"))
        assertEquals("WhatsGroup: 2", act.toolbar!!.subtitle)
        // newest first
        assertEquals("Futbol", act.ad!!.listas[0].titulo)
        esperar { filas(act).childCount == 2 }
        val menu = act.nav_view.menu
        assertEquals("Friends 1", menu.getItem(1).title)
        assertEquals("Sports 4", menu.getItem(2).title)
        assertEquals("All null", menu.getItem(0).title)
        assertEquals("Settings", menu.getItem(menu.size() - 1).title)
        assertEquals("Total: 5", act.findViewById<TextView>(R.id.drawer_nombre_tipo).text.toString())
        assertEquals("1.0", act.findViewById<TextView>(R.id.drawer_version_app).text.toString())
    }
}

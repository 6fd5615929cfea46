/*
 * Checks what MainActivity shows right after starting: the list order, the counts in the toolbar
 * and drawer, and the push topic subscription. It also checks that leaving early crashes nothing
 * and that a reused list row keeps only its latest image.
 */
package com.galrevo.app.whatsgroup

import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.widget.TextView
import com.galrevo.app.whatsgroup.firedb.Grupo
import com.galrevo.app.whatsgroup.util.ViewItemGrupo
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.messaging.FirebaseMessaging
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger

class StartTest : AppHarness() {

    /**
     * Counters 1 and 4 appear in the drawer as Friends 1 and Sports 4 and add up to Total: 5. No
     * counter is stored for the All entry here, and its title reads All null.
     */
    @Test
    fun startShowsTheListTheCountsAndTheDrawer() {
        guardar("amigos", "Amigos 1", "https://chat.whatsapp.com/a1")
        guardar("deportes", "Futbol", "https://chat.whatsapp.com/d1")
        FirebaseDatabase.getInstance().getReference("categorias/amigos").setValue(1)
        FirebaseDatabase.getInstance().getReference("categorias/deportes").setValue(4)

        val act = iniciar(2)

        assertTrue(FirebaseMessaging.getInstance().subscribedTopics.contains("NUEVOS_GRUPOS"))
        // The subtitle counts both stored groups, one per category.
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

    @Test
    fun backAndClosingBeforeTheDelayedSetupNeitherCrashNorSetUpLater() {
        // Pressing back once only warns. The activity is then torn down before any delayed work
        // can run.
        val c = Robolectric.buildActivity(MainActivity::class.java).setup()
        c.get().onBackPressed()
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast())
        c.pause().stop().destroy()
        // One second of looper time lets any pending posts fire. A receiver that stays null shows
        // nothing was registered after destroy.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertNull(c.get().receiver)
    }

    @Test
    fun aRowReboundBeforeItsImageArrivesShowsOnlyTheNewGroupsImage() {
        val act = iniciar(0)
        val servidos = AtomicInteger()
        val png = png(8, 8)
        // The slow path waits 500 ms before answering, and each handler counts only after writing
        // its response. A count of 2 therefore means both images were sent.
        val base = servidor("/lento.png" to { Thread.sleep(500); responder(it, "image/png", png); servidos.incrementAndGet() },
            "/rapido.png" to { responder(it, "image/png", png); servidos.incrementAndGet() })
        val fila = ViewItemGrupo(act)
        // Binding A with the slow image and then B with the fast one makes the stale answer arrive
        // last.
        fila.setGrupo(Grupo("a", "", "A", "", "", "", "$base/lento.png", "", "", ""))
        fila.setGrupo(Grupo("b", "", "B", "", "", "", "$base/rapido.png", "", "", ""))
        // The row's current drawable is kept in a private field, which is read here by reflection.
        val campo = ViewItemGrupo::class.java.getDeclaredField("iconDrawable").apply { isAccessible = true }
        esperar { campo.get(fila) is BitmapDrawable }
        val rapido = campo.get(fila)
        esperar { servidos.get() == 2 }
        // Pumping the looper in small steps with short real sleeps gives the slow image's result
        // time to be delivered. The field must still hold B's drawable.
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(10) }
        assertSame(rapido, campo.get(fila))
    }
}

/*
 * Tests navigation on the main list: loading a category from the drawer, reloading with a pull
 * gesture, filtering by search, selecting several groups to share, and the order in which back
 * closes things. Every test first seeds the database through guardar, then launches with iniciar
 * and waits on the adapter's contents with esperar. The list is never checked right after a
 * gesture.
 */
package com.galrevo.app.whatsgroup

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.os.SystemClock
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.view.GravityCompat
import android.support.v7.widget.SearchView
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import android.widget.ListView
import com.galrevo.app.whatsgroup.firedb.Grupo
import com.galrevo.app.whatsgroup.util.MiBroadCast
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class NavegacionTest : AppHarness() {

    /**
     * Titles are listed in the adapter's current order, which is the order the assertions compare
     * against.
     */
    private fun titulos(act: MainActivity) = act.ad!!.listas.map { it.titulo }

    /** Scrolls the list until the row at pos is laid out and gives it. */
    private fun fila(act: MainActivity, pos: Int): View {
        val l = filas(act) as ListView
        // setSelection only scrolls. The row is laid out later, and ListView reuses row views, so
        // the wait also checks that the row's tag is this exact Grupo instance.
        l.setSelection(pos)
        esperar { l.childCount > 0 && pos in l.firstVisiblePosition..l.lastVisiblePosition && (l.getChildAt(pos - l.firstVisiblePosition).tag as Grupo) === act.ad!!.listas[pos] }
        // The child index is relative to the first visible row. For example, pos 10 with row 7
        // visible first is child 3.
        return l.getChildAt(pos - l.firstVisiblePosition)
    }

    private fun buscador(act: MainActivity) = act.toolbar!!.menu.findItem(R.id.item_buscar).actionView as SearchView

    @Test
    fun aDrawerItemLoadsItsCategoryOnceTheDrawerHasClosed() {
        // All three groups are also stored under "bolivia", which is why the starting list holds
        // 3.
        guardar("amigos", "Amigos 1", "https://chat.whatsapp.com/a1")
        guardar("deportes", "Futbol", "https://chat.whatsapp.com/d1")
        guardar("amigos", "Amigos 2", "https://chat.whatsapp.com/a2")
        val act = iniciar(3)
        (0 until act.toolbar!!.childCount).map { act.toolbar!!.getChildAt(it) }.first { it is ImageButton }.performClick()
        val lista = act.nav_view.getChildAt(act.nav_view.childCount - 1) as ListView
        esperar { act.drawer.isDrawerOpen(GravityCompat.START) && lista.childCount > 2 }
        lista.getChildAt(1).performClick()
        // The drawer must already be closed when the tap returns, while the category loads only
        // afterwards.
        assertFalse(act.drawer.isDrawerOpen(GravityCompat.START))
        esperar { act.ad!!.curent_cate == "amigos" }
        // "Amigos 2" was saved last and is expected first, and the "deportes" group is left out.
        assertEquals(listOf("Amigos 2", "Amigos 1"), titulos(act))
        assertEquals(act.nav_view.menu.getItem(1).title, act.toolbar!!.subtitle)
    }

    @Test
    fun aPullReloadsTheListShown() {
        guardar("amigos", "Viejo", "https://chat.whatsapp.com/v")
        val act = iniciar(1)
        // This group is saved after the list has loaded, so only a reload can show it.
        guardar("amigos", "Nuevo", "https://chat.whatsapp.com/n")
        val sw = act.findViewById<View>(R.id.swipe_main)
        esperar { sw.isEnabled && !act.swipe_main!!.isRefreshing }
        val t = SystemClock.uptimeMillis()
        // The final y is 256 dp converted to pixels plus 60 px, so the drag passes the pull
        // threshold on any screen density.
        val baja = 256 * act.resources.displayMetrics.density + 60
        // DOWN, then a small MOVE that starts the drag, then a long MOVE, then UP at the same
        // point, all sent with the same timestamps.
        for ((accion, y) in listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 40f, MotionEvent.ACTION_MOVE to baja, MotionEvent.ACTION_UP to baja))
            sw.dispatchTouchEvent(MotionEvent.obtain(t, t, accion, 50f, y, 0))
        esperar { act.ad!!.itemCount == 2 && !act.swipe_main!!.isRefreshing }
        assertEquals(listOf("Nuevo", "Viejo"), titulos(act))
        assertEquals("WhatsGroup: 2", act.toolbar!!.subtitle)
    }

    @Test
    fun searchKeepsRowsMatchingTitleCountryOrDescriptionStart() {
        guardar("amigos", "Futbol Club", "https://chat.whatsapp.com/1", "Partidos los domingos", "Peru")
        guardar("amigos", "Memes", "https://chat.whatsapp.com/2", "Chistes y memes diarios", "Chile")
        guardar("amigos", "Cocina", "https://chat.whatsapp.com/3", "Recetas", "Bolivia")
        val act = iniciar(3)
        val sv = buscador(act)
        sv.isIconified = false
        // "FUT" matches a title start regardless of case, "chistes" a description start, and
        // "chile" a country. "receta" is a prefix of "Recetas". "diarios" sits inside a
        // description but not at its start, so it matches nothing.
        for ((q, esperado) in listOf("FUT" to listOf("Futbol Club"), "chistes" to listOf("Memes"),
                "diarios" to listOf<String>(), "chile" to listOf("Memes"), "receta" to listOf("Cocina"))) {
            sv.setQuery(q, false)
            esperar { titulos(act) == esperado }
        }
        sv.setQuery("", false)
        esperar { act.ad!!.itemCount == 3 }
        assertEquals(listOf("Cocina", "Memes", "Futbol Club"), titulos(act))
        // Clearing the query is expected to collapse the search field.
        assertTrue(sv.isIconified)
        // a group refreshed or deleted during a search stays so once the search ends
        sv.isIconified = false
        sv.setQuery("memes", false)
        esperar { titulos(act) == listOf("Memes") }
        // During a search, grupos_search holds every group, including rows hidden by the filter.
        val cocina = act.ad!!.grupos_search!!.first { it.titulo == "Cocina" }
        val nuevo = Grupo(cocina.key, cocina.path, "Cocina 2", cocina.descripcion, cocina.pais, cocina.url, "", cocina.fecha, cocina.cate, "")
        val lbm = LocalBroadcastManager.getInstance(act)
        lbm.sendBroadcast(Intent(MiBroadCast.BROADCAST_ITEM_GRUPO_UPDATE).putExtra("GRUPOUPDATE", nuevo))
        // The row being deleted is Memes, the only row the "memes" search leaves visible.
        lbm.sendBroadcast(Intent(MiBroadCast.BROADCAST_ITEM_GRUPO_DELETE).putExtra("GRUPODELETE", act.ad!!.listas[0].key))
        sv.setQuery("", false)
        esperar { titulos(act) == listOf("Cocina 2", "Futbol Club") }
    }

    @Test
    fun longPressSelectsUpToTenAndBackClearsTheSelection() {
        // Eleven groups, one more than the selection limit.
        for (i in 0..10) guardar("amigos", "Grupo $i", "https://chat.whatsapp.com/g$i")
        val act = iniciar(11)
        val menu = act.toolbar!!.menu
        val sh = menu.findItem(R.id.item_share_grupos)
        val fin = act.getString(R.string.msg_enlace_compartir)
        val g = act.ad!!.listas
        fila(act, 0).performLongClick()
        esperar { sh.isVisible }
        assertFalse(menu.findItem(R.id.item_buscar).isVisible)
        // The share text is each selected group's URL and title, then a blank line and the closing
        // text.
        assertEquals("${g[0].url}\n${g[0].titulo}\n\n$fin", sh.titleCondensed)
        // The tenth tap would make an eleventh selection. It is refused with a toast, and g[10]
        // stays unselected.
        for (p in 1..10) fila(act, p).performClick()
        assertEquals("Max Selected", ShadowToast.getTextOfLatestToast())
        val txt = sh.titleCondensed.toString()
        for (p in 0..9) assertTrue(txt.contains("${g[p].url}\n${g[p].titulo}\n"))
        assertFalse(txt.contains(g[10].url + "\n"))
        assertFalse(g[10].seleccionado)
        val envio = Intent(Intent.ACTION_SEND).setType("text/plain")
        // A resolving activity is registered so the share intent can start a chooser.
        shadowOf(act.packageManager).addResolveInfoForIntent(envio, ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "x"; name = "x.A" } })
        menu.performIdentifierAction(R.id.item_share_grupos, 0)
        val ch = shadowOf(act).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, ch.action)
        assertEquals(txt, ch.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))

        act.onBackPressed()
        assertFalse(sh.isVisible)
        assertTrue(menu.findItem(R.id.item_buscar).isVisible)
        // Back must leave selection mode and clear every selection, so a new long press starts
        // over with only row 3.
        esperar { act.ad!!.listas.none { it.seleccionado } }
        fila(act, 3).performLongClick()
        esperar { sh.isVisible }
        assertEquals("${g[3].url}\n${g[3].titulo}\n\n$fin", sh.titleCondensed)
    }

    @Test
    fun backClosesSearchThenDrawerThenExitsOnASecondPressWithinTwoSeconds() {
        guardar("amigos", "Amigos 1", "https://chat.whatsapp.com/a1")
        val act = iniciar(1)
        val sv = buscador(act)
        sv.isIconified = false
        act.drawer.openDrawer(GravityCompat.START)
        // The first press only closes the search, and the drawer stays open.
        act.onBackPressed()
        assertTrue(sv.isIconified)
        assertTrue(act.drawer.isDrawerOpen(GravityCompat.START))
        act.onBackPressed()
        assertFalse(act.drawer.isDrawerOpen(GravityCompat.START))
        assertEquals(0, ShadowToast.shownToastCount())
        act.onBackPressed()
        assertEquals(act.getString(R.string.msg_salir), ShadowToast.getTextOfLatestToast())
        // tiempo is moved back 2.5 s, so the next press counts as a first press again and shows a
        // second toast instead of finishing.
        act.tiempo -= 2500 // as if the last press were 2.5 s ago
        act.onBackPressed()
        assertEquals(2, ShadowToast.shownToastCount())
        assertFalse(act.isFinishing)
        // This press comes within two seconds of the last one, so the activity finishes.
        act.onBackPressed()
        assertTrue(act.isFinishing)
    }
}

/*
 * Tests the group detail screen and the pieces around it: the refresh button, TextCrawler,
 * switching the language from settings, parcelling a Grupo, two refresh results arriving together,
 * and MiVista2's icon placement. Each test builds on AppHarness. It seeds groups with guardar,
 * serves pages from a local server, launches MainActivity with iniciar, and drives the UI with
 * clicks. It then uses esperar to run the main looper until the list or the database shows the
 * change, and reads the stored values back with leer.
 */
package com.galrevo.app.whatsgroup

import android.graphics.drawable.Drawable
import android.os.Parcel
import android.preference.ListPreference
import android.preference.PreferenceFragment
import android.view.View
import com.galrevo.app.link.LinkPreviewCallback
import com.galrevo.app.link.SourceContent
import com.galrevo.app.link.TextCrawler
import com.galrevo.app.whatsgroup.firedb.Grupo
import com.galrevo.app.whatsgroup.fragmentos.DetalleFragment
import com.galrevo.app.whatsgroup.util.MiVista2
import com.google.firebase.database.FirebaseDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast
import java.net.InetAddress
import java.net.ServerSocket
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DetalleTest : AppHarness() {

    /**
     * The device language is captured before any test runs, because switching to Spanish goes
     * through LocaleHelper, which calls Locale.setDefault and would otherwise carry over into
     * later tests.
     */
    private val idioma = Locale.getDefault()

    @After
    fun restaurarIdioma() = Locale.setDefault(idioma)

    /** Taps list row i and gives the detail's refresh button once it is shown. */
    private fun abrir(act: MainActivity, i: Int): View {
        // Rows appear only after the data has loaded, so this waits until the list is shown and
        // holds more than i rows before tapping.
        esperar { filas(act).isShown && filas(act).childCount > i }
        filas(act).getChildAt(i).performClick()
        // The safe call keeps the wait false while the detail view is not yet inflated; a listener
        // on the button marks the detail as ready.
        esperar { act.findViewById<View>(R.id.btn_link_actualizar)?.hasOnClickListeners() == true }
        return act.findViewById(R.id.btn_link_actualizar)
    }

    @Test
    fun refreshStoresTheNewTitleAndDateCountsItAndChangesTheRowUnlessThePageCantBeReadOrTheGroupIsGone() {
        // "/g" serves a page titled "Nuevo". "/roto" answers 500 with no body (length -1), so
        // Jsoup's execute throws and TextCrawler reports isNull.
        val base = servidor("/g" to { responder(it, "text/html", pagina("Nuevo", "").toByteArray()) },
            "/roto" to { it.sendResponseHeaders(500, -1); it.close() })
        val malo = guardar("amigos", "Roto", "$base/roto")
        // g is saved after malo, so in the newest-first list g is row 0 and malo is row 1.
        val g = guardar("amigos", "Viejo", "$base/g")
        val act = iniciar(2)
        // In the "bolivia" list the test expects the refresh button to stay invisible.
        assertEquals(View.INVISIBLE, abrir(act, 0).visibility) // not offered in "bolivia"
        act.onBackPressed()
        cajon(act, "Friends")
        esperar { act.ad!!.curent_cate == "amigos" }

        val btn = abrir(act, 0)
        assertEquals(View.VISIBLE, btn.visibility)
        btn.performClick()
        esperar { act.ad!!.listas[0].titulo == "Nuevo" }
        assertEquals("Nuevo", leer("gruposv2/amigos/${g.key}/titulo", String::class.java))
        // The date is formatted the same way PublicarFragment formats it, with "HH:mm" dropped, so
        // the regex below only has to match the time digits.
        val hoy = SimpleDateFormat("dd/MMM/yyyy ", Locale.getDefault()).format(Date())
        assertTrue(leer("gruposv2/amigos/${g.key}/actualizado", String::class.java)!!.matches(Regex("$hoy\\d\\d:\\d\\d")))
        // A successful refresh is expected to add one to the group's refresh counter under
        // estadisticas.
        assertEquals(1L, leer("estadisticas/${g.key}/recargados", Long::class.java))

        act.onBackPressed()
        val otro = abrir(act, 1)
        otro.performClick()
        // Right after the tap, the button is disabled while the page is read. It is enabled again
        // once the failed read is reported.
        assertFalse(otro.isEnabled)
        esperar { otro.isEnabled }
        assertEquals("Roto", leer("gruposv2/amigos/${malo.key}/titulo", String::class.java))
        // A page that cannot be read must leave the title, the empty actualizado value and the
        // zero counter untouched.
        assertEquals("", leer("gruposv2/amigos/${malo.key}/actualizado", String::class.java))
        assertEquals(0L, leer("estadisticas/${malo.key}/recargados", Long::class.java))

        // a group deleted meanwhile is not refreshed
        act.onBackPressed()
        val borrado = abrir(act, 0)
        // The group's node is removed between opening the detail and tapping refresh. The test
        // expects a connection message and the counter to stay at 1.
        FirebaseDatabase.getInstance().getReference("gruposv2/amigos/${g.key}").setValue(null)
        borrado.performClick()
        esperar { ShadowToast.getTextOfLatestToast() == "Check your connection" }
        assertEquals(1L, leer("estadisticas/${g.key}/recargados", Long::class.java))
    }

    @Test
    fun textCrawlerGivesTheAddressAfterARedirectAndIsNullWhereNothingListens() {
        // "/r" redirects with 302 to "/g", whose og:image is the relative "/i.png".
        val base = servidor("/r" to { it.responseHeaders.add("Location", "/g"); it.sendResponseHeaders(302, -1); it.close() },
            "/g" to { responder(it, "text/html", pagina("Grupo", "/i.png").toByteArray()) })
        // The socket is bound to a free port and closed at once by use, which leaves an address
        // where nothing listens.
        val cerrado = "http://127.0.0.1:" + ServerSocket(0, 0, InetAddress.getByName("127.0.0.1")).use { it.localPort } + "/"
        // Results are keyed by URL, because onPos runs on the main looper, which esperar drives in
        // steps.
        val res = HashMap<String, Pair<SourceContent?, Boolean>>()
        for (u in listOf("$base/r", cerrado)) TextCrawler().makePreview(object : LinkPreviewCallback {
            override fun onPre() {}
            override fun onPos(sourceContent: SourceContent?, isNull: Boolean) { res[u] = sourceContent to isNull }
        }, u, 1)
        esperar { res.size == 2 }
        val (s, nulo) = res["$base/r"]!!
        assertFalse(nulo)
        assertEquals("$base/g", s!!.finalUrl)
        assertEquals("Grupo", s.title)
        // The relative image is resolved against the address reached after the redirect.
        assertEquals(listOf("$base/i.png"), s.images)
        assertTrue(res[cerrado]!!.second)
    }

    @Test
    fun choosingSpanishInSettingsRecreatesTheActivityInSpanish() {
        val c = Robolectric.buildActivity(MainActivity::class.java).setup()
        val act = c.get()
        esperar { act.findViewById<View>(R.id.nav_view) != null && act.nav_view.menu.size() > 0 }
        assertEquals("Friends null", act.nav_view.menu.getItem(1).title)
        cajon(act, "Settings")
        esperar { (act.fragmentManager.findFragmentById(R.id.contenido_ajustes) as? PreferenceFragment)?.preferenceScreen != null }
        val pf = act.fragmentManager.findFragmentById(R.id.contenido_ajustes) as PreferenceFragment
        (pf.findPreference("Locale.Helper.Selected.Language") as ListPreference).value = "es"
        // The controller gives a different instance once the activity has been recreated, and the
        // test then waits for that new instance's drawer.
        esperar { c.get() !== act && c.get().findViewById<View>(R.id.nav_view) != null && c.get().nav_view.menu.size() > 0 }
        assertEquals("Amigos null", c.get().nav_view.menu.getItem(1).title)
        assertEquals("Buscar", c.get().toolbar!!.menu.findItem(R.id.item_buscar).title)
    }

    @Test
    fun aParcelledGrupoComesBackWhole() {
        // seleccionado is not a constructor argument, so it is set apart from the other fields and
        // checked on its own below.
        val g = Grupo("k", "p", "t", "d", "pa", "u", "i", "f", "c", "a").apply { seleccionado = true }
        val p = Parcel.obtain()
        g.writeToParcel(p, 0)
        // The read position is rewound to the start before the Grupo is read back.
        p.setDataPosition(0)
        val r = Grupo.CREATOR.createFromParcel(p)
        assertEquals(g.toMap(), r.toMap())
        assertTrue(r.seleccionado)
    }

    @Test
    fun twoRefreshResultsBeforeTheFirstUpdateLandsBothApply() {
        // The server answers only after 300 ms, so the crawl started by the tap is still pending
        // while the test feeds in two results itself.
        val base = servidor("/g" to { Thread.sleep(300); responder(it, "text/html", pagina("Nuevo", "").toByteArray()) })
        val g = guardar("amigos", "Viejo", "$base/g")
        val act = iniciar(1)
        cajon(act, "Friends")
        esperar { act.ad!!.curent_cate == "amigos" }
        abrir(act, 0).performClick()
        val frag = act.fragmentManager.findFragmentById(R.id.contenedor_del_main) as DetalleFragment
        val leido = SourceContent().apply { title = "Nuevo"; finalUrl = "$base/g" }
        frag.onPos(leido, false) // the page read for a first tap
        frag.onPos(leido, false) // and for a second one, before the first update lands
        // Both results must count, giving 2, and the row must show the new title.
        esperar { leer("estadisticas/${g.key}/recargados", Long::class.java) == 2L && act.ad!!.listas[0].titulo == "Nuevo" }
        assertEquals("Nuevo", leer("gruposv2/amigos/${g.key}/titulo", String::class.java))
    }

    @Test
    fun theStatisticsIconStaysCentredOnItsBlockWhenTheStatisticsWrap() {
        // An empty database is enough here, because the activity only serves as the context for
        // the view.
        val act = iniciar(0)
        val vista = MiVista2(act)
        vista.setGrupo(Grupo("k", "p", "t", "d", "pa", "u", "i", "f", "c", "a"))
        val icono = MiVista2::class.java.getDeclaredField("iconDrawable5").apply { isAccessible = true }
        val centro = { (icono.get(vista) as Drawable).bounds.centerY() }
        // The view is measured at exactly 480 px wide. A height spec of 0 is UNSPECIFIED, so the
        // height follows the content.
        val alto = { vista.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), 0); vista.measuredHeight }
        val (alto0, centro0) = alto() to centro()
        vista.setEstadisticas("Views: 1\nJoined: 0\nShared: 0\nRefreshed: 0")
        val crece = alto() - alto0
        assertTrue(crece > 0)
        // The icon's centre should move down by half the growth, within 1 px of rounding. For
        // example, growth of 40 px moves a centre at 30 to 50.
        assertTrue(Math.abs(centro0 + crece / 2 - centro()) <= 1)
    }
}

package com.galrevo.app.whatsgroup

import android.graphics.Bitmap
import android.os.Looper
import android.support.v4.view.GravityCompat
import android.view.View
import android.view.ViewGroup
import com.galrevo.app.whatsgroup.firedb.Grupo
import com.galrevo.app.whatsgroup.util.App
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.Executors

/** What every test starts from: an empty database, no admin, no blocked ads, the dark theme. */
@RunWith(RobolectricTestRunner::class)
abstract class AppHarness {

    @Before
    fun vaciar() {
        // Wipes the whole database, so stored groups and statistics never carry over between
        // tests.
        FirebaseDatabase.getInstance().getReference().setValue(null)
        App.admin = false
        App.block_intersticial = false
        App.id_tema = "0"
    }

    private val servidores = ArrayList<HttpServer>()

    @After
    fun cerrar() = servidores.forEach { it.stop(0) }

    /** A web server on 127.0.0.1, each path answered by its handler; gives its base address. */
    fun servidor(vararg rutas: Pair<String, (HttpExchange) -> Unit>): String {
        // Port 0 lets the system pick a free port; the real one is read back from address.port.
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        for ((ruta, h) in rutas) s.createContext(ruta) { h(it) }
        s.executor = Executors.newCachedThreadPool() // a slow answer holds up no other
        s.start()
        servidores.add(s)
        return "http://127.0.0.1:${s.address.port}"
    }

    fun responder(ex: HttpExchange, tipo: String, cuerpo: ByteArray) {
        ex.responseHeaders.add("Content-Type", tipo)
        // A declared length makes the body fixed-size; closing responseBody then ends the
        // exchange.
        ex.sendResponseHeaders(200, cuerpo.size.toLong())
        ex.responseBody.use { it.write(cuerpo) }
    }

    /** An invite page as WhatsApp serves it: og:title and og:image. */
    fun pagina(titulo: String, img: String) =
        "<html><head><title>$titulo</title><meta property=\"og:title\" content=\"$titulo\">" +
            "<meta property=\"og:image\" content=\"$img\"></head><body></body></html>"

    /** Runs the main looper in 50 ms steps until cond holds; background threads keep working meanwhile. */
    fun esperar(cond: () -> Boolean) {
        // Fifteen seconds before giving up.
        val fin = System.nanoTime() + 15_000_000_000L
        while (!cond()) {
            if (System.nanoTime() > fin) throw AssertionError("condition never held")
            // idleFor advances the main looper's clock and runs what it posts, such as onPos and
            // database callbacks; the sleep lets the server and crawler threads run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
    }

    fun <T> leer(path: String, tipo: Class<T>): T? {
        var snap: DataSnapshot? = null
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(s: DataSnapshot) { snap = s }
            override fun onCancelled(e: DatabaseError) {}
        })
        esperar { snap != null }
        // Non-null here, since esperar only returns once onDataChange has run.
        return snap!!.getValue(tipo)
    }

    /** Stores a group as the app does: under its category and under "bolivia", with the same key. */
    fun guardar(cate: String, titulo: String, url: String, descripcion: String = "", pais: String = "", img: String = ""): Grupo {
        // The key comes from the push under "bolivia" and is reused under the category, so both
        // copies share one key.
        val ref = FirebaseDatabase.getInstance().getReference("gruposv2/bolivia").push()
        val g = Grupo(ref.key, "gruposv2/$cate/${ref.key}", titulo, descripcion, pais, url, img, "01/Jan/2026 10:00", cate, "")
        ref.setValue(g.toMap())
        FirebaseDatabase.getInstance().getReference("gruposv2/$cate/${ref.key}").setValue(g.toMap())
        return g
    }

    /** Launches MainActivity as the launcher does and waits until the list holds n groups and the drawer its items. */
    fun iniciar(n: Int): MainActivity {
        // setup() takes the activity through create, start, resume and visible.
        val act = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        esperar { act.ad!!.itemCount == n && act.findViewById<View>(R.id.nav_view) != null && act.nav_view.menu.size() > 0 }
        return act
    }

    /** Opens the drawer and taps the item whose title contains texto. */
    fun cajon(act: MainActivity, texto: String) {
        act.drawer.openDrawer(GravityCompat.START)
        val l = ArrayList<View>()
        // FIND_VIEWS_WITH_TEXT matches case-insensitively anywhere in the text; the first view
        // found is tapped.
        esperar { act.nav_view.findViewsWithText(l, texto, View.FIND_VIEWS_WITH_TEXT); l.isNotEmpty() }
        l[0].performClick()
    }

    /** A w x h PNG of one colour. */
    fun png(w: Int, h: Int, color: Int = 0): ByteArray = ByteArrayOutputStream().also {
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray()

    fun filas(act: MainActivity): ViewGroup = act.findViewById(R.id.recicler_listas)
}

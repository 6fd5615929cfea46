/*
 * Calls the Firebase-backed group and statistics services directly, without the UI, and checks the
 * database tree they leave behind. llamar wraps each group call in a listener and waits for its
 * first callback. agregar builds a minimal group and stores it through llamar. poner, leer and
 * hijos set or inspect nodes around each call. The last test captures standard output to check
 * what the push message service prints.
 */
package com.galrevo.app.whatsgroup

import com.galrevo.app.whatsgroup.firedb.Estadisticas
import com.galrevo.app.whatsgroup.firedb.Grupo
import com.galrevo.app.whatsgroup.firedb.Serv_estadisticas
import com.galrevo.app.whatsgroup.firedb.Serv_grupos
import com.google.android.gms.tasks.Task
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import java.io.ByteArrayOutputStream
import java.io.PrintStream

class ServiciosTest : AppHarness() {

    private fun poner(path: String, v: Any) = FirebaseDatabase.getInstance().getReference(path).setValue(v)

    /** Runs op with a listener and waits for its first answer: a Task, a Boolean, or "existe". */
    private fun llamar(op: (Serv_grupos.IGrupo) -> Unit): Any {
        // Any of the three callbacks fills r: a Task for writes, a Boolean for updates, and the
        // string existe when the URL is already in that category.
        var r: Any? = null
        op(object : Serv_grupos.IGrupo {
            override fun addOnCompleteListener(it: Task<Void>) { r = it }
            override fun onComplete(b: Boolean) { r = b }
            override fun onAddAlReadyExist() { r = "existe" }
        })
        esperar { r != null }
        return r!!
    }

    private fun agregar(cate: String, titulo: String, url: String): Pair<Grupo, Any> {
        // Only title, url, date and category are set, and the key starts empty. The tests read
        // g.key afterwards, so agregar fills the key on this same object.
        val g = Grupo("", "", titulo, "", "", url, "", "01/Jan/2026", cate, "")
        return g to llamar { Serv_grupos.agregar(cate, url, g, it) }
    }

    /**
     * Counts direct children, giving 0 when the node is absent.
     */
    private fun hijos(path: String) = leer(path, Map::class.java)?.size ?: 0

    @Test
    fun agregarStoresBothCopiesRaisesCounterAndRefusesSameUrl() {
        // Counter 3 should become 4 after one successful add.
        poner("categorias/amigos", 3)
        val url = "https://chat.whatsapp.com/a1"
        val (g, t) = agregar("amigos", "Amigos", url)
        assertTrue((t as Task<*>).isSuccessful)
        // Both copies, under the category and under bolivia, share the key and record the category
        // copy as their path.
        for (p in listOf("amigos", "bolivia")) {
            val s = leer("gruposv2/$p/${g.key}", Grupo::class.java)!!
            assertEquals("Amigos", s.titulo)
            assertEquals(g.key, s.key)
            assertEquals("gruposv2/amigos/${g.key}", s.path)
        }
        assertEquals(4L, leer("categorias/amigos", Long::class.javaObjectType))

        // same url in another category is not a duplicate; its missing counter stays missing
        val (d, _) = agregar("deportes", "Futbol", url)
        assertEquals("Futbol", leer("gruposv2/deportes/${d.key}", Grupo::class.java)!!.titulo)
        assertNull(leer("categorias/deportes", Long::class.javaObjectType))

        // The same URL in the same category answers existe and leaves the children and the counter
        // as they were.
        assertEquals("existe", agregar("amigos", "Otra", url).second)
        assertEquals(1, hijos("gruposv2/amigos"))
        // bolivia holds two groups: the amigos one and the deportes one with the same URL. The
        // refused third add wrote nothing.
        assertEquals(2, hijos("gruposv2/bolivia"))
        assertEquals(4L, leer("categorias/amigos", Long::class.javaObjectType))
    }

    @Test
    fun eliminarRemovesCopiesStatsAndLowersCounterAndActualizarNeedsTheGroup() {
        val g = guardar("amigos", "Amigos", "https://chat.whatsapp.com/a1")
        val h = guardar("amigos", "Otro", "https://chat.whatsapp.com/a2")
        // A counter of 1 with two stored groups lets the test see deletion lower it to 0 and never
        // below.
        poner("categorias/amigos", 1)
        poner("estadisticas/${g.key}", mapOf("key" to g.key, "vistos" to 5))

        assertEquals(true, llamar { Serv_grupos.actualizar("amigos", g.key, "Nuevo", "02/Jan/2026", it) })
        assertEquals("Nuevo", leer("gruposv2/amigos/${g.key}", Grupo::class.java)!!.titulo)
        // An unknown key answers false and must not create a partial record at that path.
        assertEquals(false, llamar { Serv_grupos.actualizar("amigos", "-nada", "X", "", it) })
        assertNull(leer("gruposv2/amigos/-nada", Map::class.java))

        // Deleting one group removes its category copy, its bolivia copy and its statistics node,
        // and lowers the counter from 1 to 0.
        assertTrue((llamar { Serv_grupos.eliminar("amigos", g.key, it) } as Task<*>).isSuccessful)
        assertNull(leer("gruposv2/amigos/${g.key}", Map::class.java))
        assertNull(leer("gruposv2/bolivia/${g.key}", Map::class.java))
        assertNull(leer("estadisticas/${g.key}", Map::class.java))
        assertEquals(0L, leer("categorias/amigos", Long::class.javaObjectType))
        assertEquals(1, hijos("gruposv2/amigos"))
        assertEquals(1, hijos("gruposv2/bolivia"))

        // The counter is already 0 and stays there. With no children left, the whole gruposv2 node
        // reads as null.
        llamar { Serv_grupos.eliminar("amigos", h.key, it) }
        assertEquals(0L, leer("categorias/amigos", Long::class.javaObjectType))
        assertNull(leer("gruposv2", Map::class.java))
    }

    @Test
    fun actualizarEstadisticasAddsAcrossCalls() {
        // Each call is awaited before the next, so the second adds to the first's totals. That
        // gives 1+10=11 views, 2+20=22 joins, 3+30=33 refreshes and 4+40=44 shares.
        for (n in listOf(1, 10)) {
            var snap: DataSnapshot? = null
            Serv_estadisticas.actualizarEstadisticas("-k1", n, 2 * n, 3 * n, 4 * n, object : Serv_estadisticas.IEsta {
                override fun onComplete(s: DataSnapshot) { snap = s }
            })
            esperar { snap != null }
        }
        val e = leer("estadisticas/-k1", Estadisticas::class.java)!!
        assertEquals("-k1", e.key)
        assertEquals(listOf(11, 22, 33, 44), listOf(e.vistos, e.unidos, e.recargados, e.compartidos))
    }

    @Test
    fun servicioFcmPrintsSenderDataAndBody() {
        val svc = Robolectric.buildService(ServicioFCM::class.java).create().get()
        val salida = System.out
        // Standard output is swapped for a buffer only around the call and restored in finally,
        // even if the call throws. Blank lines are dropped.
        fun imprime(m: RemoteMessage): List<String> {
            val b = ByteArrayOutputStream()
            System.setOut(PrintStream(b, true))
            try { svc.onMessageReceived(m) } finally { System.setOut(salida) }
            return b.toString().lines().filter { it.isNotEmpty() }
        }
        // A message with a sender, data and a body prints three lines in that order. With null
        // data and body, only the sender line appears.
        assertEquals(listOf("/topics/NUEVOS_GRUPOS", "{cate=amigos}", "Nuevo grupo"),
            imprime(RemoteMessage("/topics/NUEVOS_GRUPOS", mapOf("cate" to "amigos"), "Nuevo grupo")))
        assertEquals(listOf("123"), imprime(RemoteMessage("123", null, null)))
    }
}

/*
 * Drives the publish form of MainActivity end to end, against a local page server and the Firebase
 * database, and checks what gets stored. abrir opens the form, enviar fills it and submits it and
 * then waits for the resulting toast, and grupos reads back the keys stored under one category.
 * Each test starts the activity with iniciar and then uses these helpers in that order.
 */
package com.galrevo.app.whatsgroup

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import com.galrevo.app.whatsgroup.firedb.Grupo
import com.google.firebase.database.FirebaseDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class PublicarTest : AppHarness() {

    /**
     * Fails unless pressing the floating button hides it completely (GONE) while the form's
     * publish button is on screen.
     */
    private fun abrir(act: MainActivity): Button {
        act.fab_publicar.performClick()
        esperar { act.findViewById<View>(R.id.btn_publicar)?.isShown == true }
        assertEquals(View.GONE, act.fab_publicar.visibility)
        return act.findViewById(R.id.btn_publicar)
    }

    /**
     * Spinner position 2 is the category that the first test finds stored as deportes. The wait
     * ends only when the latest toast shows exactly the expected text.
     */
    private fun enviar(act: MainActivity, link: String, toast: String) {
        val btn = abrir(act)
        act.findViewById<EditText>(R.id.publicar_link).setText(link)
        act.findViewById<EditText>(R.id.publicar_descripcion).setText("Futbol los sabados")
        act.findViewById<EditText>(R.id.publicar_pais).setText("Peru")
        act.findViewById<Spinner>(R.id.publicar_categoria).setSelection(2)
        btn.performClick()
        esperar { ShadowToast.getTextOfLatestToast() == toast }
    }

    /**
     * Gives an empty set when the category node does not exist, so a missing category compares
     * equal to having no groups.
     */
    private fun grupos(cate: String) = leer("gruposv2/$cate", Map::class.java)?.keys ?: emptySet<Any>()

    /**
     * Starting the counter at 3 lets the test see it rise to 4 on the first publish and stay at 4
     * when the same link is refused.
     */
    @Test
    fun publishingStoresThePageTitleAndImageOnceUnderItsCategoryAndBolivia() {
        val base = servidor("/g" to { responder(it, "text/html", pagina("Los Halcones", "/cover.png").toByteArray()) })
        FirebaseDatabase.getInstance().getReference("categorias/deportes").setValue(3)
        val act = iniciar(0)

        enviar(act, "$base/g", "Group published")
        // the form closed back to the list and the + button came back
        esperar { act.findViewById<View>(R.id.btn_publicar) == null }
        assertEquals(View.VISIBLE, act.fab_publicar.visibility)
        // single() fails unless exactly one group landed under deportes. That same key must also
        // be the only one under bolivia, even though the form gave Peru as the country.
        val key = grupos("deportes").single() as String
        assertEquals(setOf(key), grupos("bolivia"))
        for (cate in listOf("deportes", "bolivia")) {
            val g = leer("gruposv2/$cate/$key", Grupo::class.java)!!
            // The relative /cover.png is resolved against the page address. Both copies carry a
            // path that points at the deportes copy.
            assertEquals(listOf("Los Halcones", "$base/cover.png", "$base/g", "Futbol los sabados", "Peru", "deportes", key, "gruposv2/deportes/$key"),
                listOf(g.titulo, g.img, g.url, g.descripcion, g.pais, g.cate, g.key, g.path))
            // The stored date must be two digits, a three-letter month, four digits, then hours
            // and minutes, separated as in the regex.
            assertTrue(g.fecha.matches(Regex("\\d\\d/\\w{3}/\\d{4} \\d\\d:\\d\\d")))
        }
        assertEquals(4L, leer("categorias/deportes", Long::class.java))

        // Resubmitting the same link must leave the keys and the counter unchanged and re-enable
        // the button for another try.
        enviar(act, "$base/g", "This group is already published")
        assertTrue(act.findViewById<View>(R.id.btn_publicar).isEnabled)
        assertEquals(setOf(key), grupos("deportes"))
        assertEquals(setOf(key), grupos("bolivia"))
        assertEquals(4L, leer("categorias/deportes", Long::class.java))
    }

    @Test
    fun anEmptyLinkOrAPageWithoutTitleStoresNothing() {
        // This page has no title element, which the second submit in this test must reject.
        val base = servidor("/x" to { responder(it, "text/html", "<html><body>gone</body></html>".toByteArray()) })
        val act = iniciar(0)
        val btn = abrir(act)
        // Submitting with an empty link must flag the field before any network read starts.
        btn.performClick()
        val link = act.findViewById<EditText>(R.id.publicar_link)
        assertEquals("Enter the group's invite link", link.error?.toString())
        // nothing was sent: the button was never disabled for a read
        assertTrue(btn.isEnabled)
        assertEquals(View.INVISIBLE, act.findViewById<View>(R.id.publicar_progress).visibility)

        link.setText("$base/x")
        btn.performClick()
        esperar { ShadowToast.getTextOfLatestToast() == "The link can't be read" }
        assertTrue(btn.isShown && btn.isEnabled)
        // A null read of gruposv2 means no group was written anywhere.
        assertNull(leer("gruposv2", Map::class.java))
    }
}

/*
 * Covers the actions started from the group detail, toolbar menu, drawer and settings. These are
 * counting views, joins and shares, copying links, deleting dead groups, switching theme, click to
 * chat, invites, rating and admin tasks. Helpers open screens (amigos, abrir), register handlers
 * for outgoing intents (resolver), fire toolbar items (menu) and confirm dialogs (aceptar, chat).
 * The tests combine these with database reads through num and leer.
 */
package com.galrevo.app.whatsgroup

import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.preference.ListPreference
import android.preference.PreferenceFragment
import android.text.Layout
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.galrevo.app.whatsgroup.util.App
import com.galrevo.app.whatsgroup.util.MiVista2
import com.google.firebase.database.FirebaseDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

class TrabajosTest : AppHarness() {

    /**
     * The screen counts as ready only when the adapter has switched to amigos, holds n items and
     * has at least one row laid out.
     */
    private fun amigos(n: Int): MainActivity {
        val act = iniciar(n)
        cajon(act, "Friends")
        esperar { act.ad!!.curent_cate == "amigos" && act.ad!!.itemCount == n && filas(act).childCount > 0 }
        return act
    }

    /**
     * The wait ends once the join button has a listener, which the tests take as the detail being
     * bound.
     */
    private fun abrir(act: MainActivity, i: Int) {
        esperar { filas(act).childCount > i }
        filas(act).getChildAt(i).performClick()
        esperar { act.findViewById<View>(R.id.btn_lin_unirse)?.hasOnClickListeners() == true }
    }

    /**
     * Registers an activity from otra.app for the intent so the app finds a handler. The launch
     * then goes through and can be captured with nextStartedActivity.
     */
    private fun resolver(act: MainActivity, i: Intent) = shadowOf(act.packageManager).addResolveInfoForIntent(i,
        ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "otra.app"; name = "otra.app.A" } })

    private fun menu(act: MainActivity, id: Int) = act.toolbar!!.menu.performIdentifierAction(id, 0)

    /** Presses the positive button of the dialog shown last. */
    private fun aceptar() {
        esperar { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Idling runs the work the positive button posts, so the caller sees its results.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Types num in click to chat and opens it; gives the number the field showed first. */
    private fun chat(act: MainActivity, num: String): String {
        menu(act, R.id.item_clic_chat)
        // The dialog's custom view is the number field itself.
        val e = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).view as EditText
        val antes = e.text.toString()
        e.setText(num)
        aceptar()
        return antes
    }

    private fun num(path: String) = leer(path, Long::class.java)

    @Test
    fun detailCountsViewsJoinsAndSharesAndCopiesTheLink() {
        val url = "https://chat.whatsapp.com/a1"
        val g = guardar("amigos", "Amigos 1", url)
        val act = iniciar(1)
        resolver(act, Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        resolver(act, Intent(Intent.ACTION_SEND).setType("text/plain"))
        abrir(act, 0)
        assertEquals("Amigos 1", act.findViewById<TextView>(R.id.grupo_nombre).text.toString())
        // The statistics text exists only in the private Layout of MiVista2, so reflection reads
        // what was drawn.
        val campo = MiVista2::class.java.getDeclaredField("estadisticasLayout").apply { isAccessible = true }
        val dibujado = { (campo.get(act.findViewById(R.id.mi_vista_2)) as Layout).text.toString() }
        // Opening the detail counts one view, which is stored as vistos 1.
        esperar { dibujado() == "Views: 1\nJoined: 0\nShared: 0\nRefreshed: 0" }
        assertEquals(1L, num("estadisticas/${g.key}/vistos"))

        act.findViewById<View>(R.id.btn_lin_unirse).performClick()
        val unirse = shadowOf(act).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to url, unirse.action to unirse.dataString)
        act.findViewById<View>(R.id.btn_lin_compartir).performClick()
        val ch = shadowOf(act).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, ch.action)
        // The shared text is the link, a blank line, and then the invite line.
        assertEquals("$url\n\nFind WhatsApp groups with WhatsGroup",
            ch.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        // Join and share each add one, giving 1 and 1, while views stay at 1 and refreshes at 0.
        esperar { dibujado() == "Views: 1\nJoined: 1\nShared: 1\nRefreshed: 0" }
        assertEquals(1L to 1L, num("estadisticas/${g.key}/unidos") to num("estadisticas/${g.key}/compartidos"))

        act.findViewById<View>(R.id.spanner_url).performClick()
        val clip = act.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(url, clip.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("Link copied", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aDeadGroupIsDeletedWithBothCopiesItsStatisticsTheCountAndItsRow() {
        val vivo = guardar("amigos", "Vivo", "https://chat.whatsapp.com/v")
        // This title is what makes the detail offer delete. The row for Vivo hides the button.
        val g = guardar("amigos", "WhatsApp Group Invite", "https://chat.whatsapp.com/x")
        FirebaseDatabase.getInstance().getReference("categorias/amigos").setValue(5)
        val act = amigos(2)
        // Blocking the interstitial keeps the ad dialog away, so aceptar confirms the delete
        // prompt.
        App.block_intersticial = true
        // Row 0 is the group saved last, g.
        abrir(act, 0)
        val borrar = act.findViewById<View>(R.id.btn_lin_eliminar)
        assertEquals(View.VISIBLE, borrar.visibility)
        esperar { num("estadisticas/${g.key}/vistos") == 1L }
        borrar.performClick()
        aceptar()
        esperar { ShadowToast.getTextOfLatestToast() == "Group deleted" && act.ad!!.listas.size == 1 && filas(act).isShown }
        assertEquals(vivo.key, act.ad!!.listas[0].key)
        assertNull(leer("gruposv2/amigos/${g.key}", Map::class.java))
        assertNull(leer("gruposv2/bolivia/${g.key}", Map::class.java))
        assertNull(leer("estadisticas/${g.key}", Map::class.java))
        // The counter of 5 drops by one to 4.
        assertEquals(4L, num("categorias/amigos"))
        // a live group offers no delete
        abrir(act, 0)
        assertEquals(View.GONE, act.findViewById<View>(R.id.btn_lin_eliminar).visibility)
    }

    @Test
    fun choosingTheLightThemeRecreatesTheActivityWithAppTheme2() {
        val c = Robolectric.buildActivity(MainActivity::class.java).setup()
        val act = c.get()
        // A screen counts as ready once its drawer exists and has items. The same check serves the
        // first activity and the recreated one.
        val listo = { a: MainActivity -> a.findViewById<View>(R.id.nav_view) != null && a.nav_view.menu.size() > 0 }
        esperar { listo(act) }
        assertEquals(R.style.AppTheme, shadowOf(act).callGetThemeResId())
        cajon(act, "Settings")
        esperar { (act.fragmentManager.findFragmentById(R.id.contenido_ajustes) as? PreferenceFragment)?.preferenceScreen != null }
        val pf = act.fragmentManager.findFragmentById(R.id.contenido_ajustes) as PreferenceFragment
        (pf.findPreference("TEMA_APP") as ListPreference).value = "1"
        esperar { c.get() !== act && listo(c.get()) }
        assertEquals(R.style.AppTheme2, shadowOf(c.get()).callGetThemeResId())
        assertEquals("1", App.id_tema)
    }

    @Test
    fun toolbarMenuChatsAndRemembersTheNumberInvitesAndRates() {
        val act = iniciar(0)
        val url = "https://api.whatsapp.com/send?phone=59171234567"
        resolver(act, Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        resolver(act, Intent(Intent.ACTION_SEND).setType("text/plain"))
        // The field is empty on first use. The entered number is kept and prefilled the next time,
        // as the second call shows.
        assertEquals("", chat(act, "59171234567"))
        // The number is sent as the phone query of the api.whatsapp.com send URL.
        assertEquals(url, shadowOf(act).nextStartedActivity.dataString)
        assertEquals("59171234567", chat(act, ""))
        // An empty number shows Empty Error and starts nothing.
        assertEquals("Empty Error", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(act).nextStartedActivity)

        menu(act, R.id.item_invitar)
        val ch = shadowOf(act).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, ch.action)
        assertEquals("Find WhatsApp groups with WhatsGroup", ch.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        // No Play Store handler is registered, so rating ends in an error toast without launching
        // anything.
        menu(act, R.id.item_puntuar_app)
        assertEquals("Error :(, Not found Play Store", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(act).nextStartedActivity)
    }

    @Test
    fun theAdminKeyAllowsCountingAndDeletingCancelledAndSelectedGroups() {
        // Two of the four groups carry the title the app treats as cancelled. The counter starts
        // at 9 so that each admin step shows up in it.
        val a = guardar("amigos", "WhatsApp Group Invite", "u1")
        val b = guardar("amigos", "Vivo", "u2")
        val c = guardar("amigos", "WhatsApp Group Invite", "u3")
        val d = guardar("amigos", "Otro", "u4")
        FirebaseDatabase.getInstance().getReference("categorias/amigos").setValue(9)
        val act = amigos(4)
        // Typing the admin key into the click-to-chat field turns on admin mode instead of opening
        // a chat.
        chat(act, "ADMIN_KEY_PLACEHOLDER")
        assertTrue(App.admin)
        assertEquals("Admin", ShadowToast.getTextOfLatestToast())

        // Recounting sets the counter to the four groups that are actually stored.
        menu(act, R.id.item_clic_actual_cant)
        esperar { num("categorias/amigos") == 4L }

        // Long-pressing a row selects it and makes the delete-selected item visible in the
        // toolbar.
        filas(act).getChildAt(0).performLongClick() // newest first: "Otro"
        assertTrue(act.toolbar!!.menu.findItem(R.id.item_del_grupos).isVisible)
        menu(act, R.id.item_del_grupos)
        aceptar()
        esperar { num("categorias/amigos") == 3L }
        assertNull(leer("gruposv2/amigos/${d.key}", Map::class.java))

        // Deleting cancelled groups removes a and c from both the category and bolivia, while b
        // stays.
        menu(act, R.id.item_clic_del_anulados)
        aceptar()
        esperar { num("categorias/amigos") == 2L }
        for (p in listOf("amigos", "bolivia")) {
            assertNull(leer("gruposv2/$p/${a.key}", Map::class.java))
            assertNull(leer("gruposv2/$p/${c.key}", Map::class.java))
        }
        assertEquals(b.key, leer("gruposv2/amigos/${b.key}/key", String::class.java))
    }
}

/*
 * Checks when the interstitial ad dialog appears on opening a group, and how the one-hour ad block
 * is stored and read back on the next start. Native graphics mode makes cover bitmaps real, so
 * their size and pixels can be checked. idle advances the main looper's clock so that delays can
 * be measured.
 */
package com.galrevo.app.whatsgroup

import android.app.AlertDialog
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.widget.ImageView
import com.galrevo.app.whatsgroup.util.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PublicidadTest : AppHarness() {

    /**
     * Advances the main looper's clock by ms and runs whatever becomes due within that time.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun openingAGroupShowsTheInterstitialUnlessBlockedOrAdminAndTheCover() {
        val png = png(40, 20, 0xFF123456.toInt())
        val base = servidor("/p.png" to { ex -> responder(ex, "image/png", png) })
        guardar("amigos", "Amigos", "https://chat.whatsapp.com/a", img = "$base/p.png")
        val act = iniciar(1)
        esperar { filas(act).childCount == 1 }

        // No dialog after 700 ms but a showing one after 150 ms more means the ad is posted
        // between 700 and 850 ms after the click.
        filas(act).getChildAt(0).performClick()
        idle(700)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        idle(150)
        val ad = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(ad.isShowing)
        assertEquals("Ad", shadowOf(ad).title)

        val portada = act.findViewById<ImageView>(R.id.grupo_portada)
        esperar { portada.drawable is BitmapDrawable }
        val bmp = (portada.drawable as BitmapDrawable).bitmap
        // A 40×20 source ends up 420×210, keeping its 2:1 ratio. The center pixel (210, 105) keeps
        // the source color.
        assertEquals(420 to 210, bmp.width to bmp.height)
        assertEquals(0xFF123456.toInt(), bmp.getPixel(210, 105))

        ad.dismiss()
        // Each case sets one flag before reopening: first the block, then admin with the block
        // cleared. The latest dialog must still be the dismissed ad, which proves no new one
        // appeared within 1500 ms.
        for (caso in listOf({ App.block_intersticial = true }, { App.block_intersticial = false; App.admin = true })) {
            caso()
            act.onBackPressed()
            esperar { filas(act).isShown }
            filas(act).getChildAt(0).performClick()
            idle(1500)
            assertTrue(act.findViewById<View>(R.id.grupo_portada).isShown)
            assertSame(ad, ShadowAlertDialog.getLatestAlertDialog())
        }
    }

    @Test
    fun blockPublicityStoresAnHourAndTheNextStartReadsItBack() {
        val act = iniciar(0)
        cajon(act, "Settings")
        esperar { act.findViewById<View>(R.id.btn_block_publicidad)?.hasOnClickListeners() == true }
        act.findViewById<View>(R.id.btn_block_publicidad).performClick()
        // Taking the time before confirming bounds the stored expiry from below. The allowed range
        // is one hour plus up to ten seconds of test run time.
        val antes = System.currentTimeMillis()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        esperar { App.block_intersticial }
        val hasta = PreferenceManager.getDefaultSharedPreferences(act).getLong("VIDEO_INTERSTICIAL", 0)
        assertTrue(hasta - antes in 3_600_000L..3_610_000L)
        assertTrue(!ShadowAlertDialog.getLatestAlertDialog().isShowing)

        // Clearing the flag in memory and then starting again shows that startup rebuilds it from
        // the stored expiry.
        App.block_intersticial = false
        iniciar(0)
        assertTrue(App.block_intersticial)
    }
}

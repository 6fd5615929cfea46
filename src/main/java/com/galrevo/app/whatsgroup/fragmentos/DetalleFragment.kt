/*
 * Shows the details of one group passed in the fragment arguments and lets the user join it, share
 * it, copy its link, refresh its title from the web page, or delete it. onCreateView only inflates
 * the layout and picks a background for the theme, while onStart fills every view and wires the
 * buttons. Joining, sharing, refreshing and each display of the screen send counters to the
 * statistics service, whose reply is shown in MiVista2. A refresh goes recargarGrupo → TextCrawler
 * → onPos → Serv_grupos.actualizar, with grupo_update holding the group between those calls.
 * Successful updates and deletes are announced through local broadcasts carrying the group or its
 * key.
 */
package com.galrevo.app.whatsgroup.fragmentos

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.support.design.widget.CollapsingToolbarLayout
import android.support.v4.app.Fragment
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.widget.NestedScrollView
import android.support.v7.app.AlertDialog
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import com.google.android.gms.tasks.Task
import com.google.firebase.database.DataSnapshot
import com.galrevo.app.link.LinkPreviewCallback
import com.galrevo.app.link.SourceContent
import com.galrevo.app.link.TextCrawler
import com.galrevo.app.spanner.Span
import com.galrevo.app.spanner.Spanner
import com.galrevo.app.spanner.Spans
import com.galrevo.app.whatsgroup.MainActivity
import com.galrevo.app.whatsgroup.R
import com.galrevo.app.whatsgroup.firedb.Estadisticas
import com.galrevo.app.whatsgroup.firedb.Grupo
import com.galrevo.app.whatsgroup.firedb.Serv_estadisticas
import com.galrevo.app.whatsgroup.firedb.Serv_grupos
import com.galrevo.app.whatsgroup.util.App
import com.galrevo.app.whatsgroup.util.MiBroadCast
import com.galrevo.app.whatsgroup.util.MiVista2

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Implements LinkPreviewCallback so that the TextCrawler started in recargarGrupo reports back
 * through onPre and onPos.
 */
class DetalleFragment : Fragment(), LinkPreviewCallback {


    /**
     * Group waiting for a refresh: set in recargarGrupo and cleared by onPos only once the update
     * succeeds; null means no refresh is waiting.
     */
    private var grupo_update: Grupo? = null

    /**
     * Picks one of two window colours from App.id_tema: "0" gets the dark colour and any other
     * value gets the second one. The same colour goes to both the scroll view and the collapsing
     * toolbar.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_detalle, container, false)
        val nested_detalle = v.findViewById<NestedScrollView>(R.id.nested_detalle)
        val collapsing: CollapsingToolbarLayout = v.findViewById(R.id.collapsing)

        if (App.id_tema == "0") {
            nested_detalle.setBackgroundColor(resources.getColor(R.color.colorBgWindowDark))
           collapsing.setBackgroundColor(resources.getColor(R.color.colorBgWindowDark))
        } else {
            nested_detalle.setBackgroundColor(resources.getColor(R.color.colorBgWindow2))
            collapsing.setBackgroundColor(resources.getColor(R.color.colorBgWindow2))
        }
        return v
    }



    /**
     * All group data is bound here rather than in onCreateView, so it runs again each time the
     * fragment starts, and each start counts one more view.
     */
    override fun onStart() {
        super.onStart()
        if (isVisible) {
            // The "GRUPO" argument is required; the !! throws if the fragment was created without
            // arguments.
            val grupo: Grupo = arguments!!.getParcelable<Parcelable>("GRUPO") as Grupo
            // An empty update time is replaced before setGrupo and before it becomes the Glide
            // cache signature, so both get a non-empty value.
            if (grupo.actualizado == "") {
                grupo.actualizado = "--/--/-- HH:mm"
            }
            var mi = view!!.findViewById<MiVista2>(R.id.mi_vista_2)
            mi.setGrupo(grupo)


            // Visibilidad de botones
            println(grupo.cate)
            // The delete button is made visible for admins, for groups whose title is the plain
            // invite text, or for groups with no URL; otherwise it keeps the visibility set in the
            // layout.
            if (App.admin || grupo.titulo == "WhatsApp Group Invite" || grupo.url.isEmpty()) {
                view!!.findViewById<Button>(R.id.btn_lin_eliminar).visibility = View.VISIBLE
            }
            // INVISIBLE rather than GONE hides the refresh button for this category but keeps its
            // space in the layout.
            if (grupo.cate == "bolivia") {
                val btn_actu = view!!.findViewById<Button>(R.id.btn_link_actualizar)
                btn_actu.visibility = View.INVISIBLE
            }else{
                val btn_actu = view!!.findViewById<Button>(R.id.btn_link_actualizar)
                btn_actu.visibility = View.VISIBLE
            }

            // Cargar imagen portada
            val reques = RequestOptions()
            // The image is scaled into 420×420 pixels and cached on disk. The signature changes
            // whenever actualizado changes, so a refreshed group gets a new cache entry instead of
            // the old picture.
            reques.dontAnimate()
                    .override(420, 420)
                    .centerInside()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .signature(ObjectKey(grupo.actualizado))// firma para actualizar el cache
            Glide.with(context!!)
                    .load(grupo.img)
                    .apply(reques)
                    .into(view!!.findViewById(R.id.grupo_portada))

            // nombre portada
            view!!.findViewById<TextView>(R.id.grupo_nombre).text = grupo.titulo
            val collasin = view!!.findViewById<CollapsingToolbarLayout>(R.id.collapsing)
            collasin.title = grupo.titulo

            //Texto Link
            val span = Spanner()
            val color: Span = Spans.foreground(0xFF01579B.toInt())
            // The text is the URL, a newline, the category, a blank line, and then the word "Link"
            // in the colour span.
            span.append(grupo.url + "\n" + grupo.cate +"\n\n").append("Link", color)
            val text_link = view!!.findViewById<TextView>(R.id.spanner_url)
            text_link?.text = span


            // actualizar vistos
            actualizarEstadisticas(grupo.key, 1, 0, 0, 0)

            // Clicl imagen portada
            view!!.findViewById<ImageView>(R.id.grupo_portada).setOnClickListener {
                // The dialog reuses the drawable already in the cover ImageView, so it shows
                // whatever Glide has loaded so far without a new request.
                val d = AlertDialog.Builder(ContextThemeWrapper(context!!, R.style.MiAlertTheme))
                val img = ImageView(context!!)
                img.setImageDrawable(view!!.findViewById<ImageView>(R.id.grupo_portada).drawable)
                d.setView(img)
                d.create().show()
            }


            // Creacion de Icono tamaño dinamico
            val icon = R.drawable.ic_action_group;
            // The icon is decoded once, and this single drawable is attached to all five views
            // below, so its bounds and colour filter are shared by all of them.
            val dr = BitmapFactory.decodeResource(resources, icon)
            val trayDrawable = BitmapDrawable(resources, dr)
            // Converts 26 dp to pixels for the current screen; for example, at a density of 2.0
            // this is 52 px.
            val px = dp(26F).toInt()
            val boundsSrc = Rect(0, 0, px, px)
            // setCompoundDrawables draws using the drawable's own bounds, so the size must be set
            // here or the icon would not show at the intended size.
            trayDrawable.bounds = boundsSrc
            // SRC_IN keeps the icon's shape and paints it fully in the accent colour.
            trayDrawable.setColorFilter(resources.getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN)


            view!!.findViewById<Button>(R.id.btn_lin_unirse).setCompoundDrawables(trayDrawable, null, null, null)
            view!!.findViewById<Button>(R.id.btn_lin_compartir).setCompoundDrawables(trayDrawable, null, null, null)
            view!!.findViewById<Button>(R.id.btn_link_actualizar).setCompoundDrawables(trayDrawable, null, null, null)
            view!!.findViewById<Button>(R.id.btn_lin_eliminar).setCompoundDrawables(trayDrawable, null, null, null)
            view!!.findViewById<TextView>(R.id.spanner_url).setCompoundDrawables(trayDrawable, null, null, null)

            // Btn Unirse grupo
            view!!.findViewById<Button>(R.id.btn_lin_unirse).setOnClickListener {
                unirseAlGrupo(grupo.key, grupo.url, context!!)
            }

            // Btn Compartir grupo
            view!!.findViewById<Button>(R.id.btn_lin_compartir).setOnClickListener {
                compartirGrupo(grupo.key, grupo.url, context!!)
            }

            //Actualizar grupo
            view!!.findViewById<Button>(R.id.btn_link_actualizar).setOnClickListener {
                // The button stays disabled until onPos runs, so a second tap cannot start another
                // crawl while one is running.
                view!!.findViewById<Button>(R.id.btn_link_actualizar).isEnabled = false
                recargarGrupo(grupo)
            }
            //Eliminar grupos
            view!!.findViewById<Button>(R.id.btn_lin_eliminar).setOnClickListener {
                // Disabled while the confirmation dialog is open; both dialog buttons enable it
                // again.
                view!!.findViewById<Button>(R.id.btn_lin_eliminar).isEnabled = false
                confirmarEliminacion(grupo, context!!)
            }

            //Copiar enlace
            view!!.findViewById<TextView>(R.id.spanner_url).setOnClickListener {
                // Clicking the link text copies only the group URL, not the category shown with
                // it.
                val clip = context!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val data = ClipData.newPlainText("WG GROUPS", grupo.url)
                clip.setPrimaryClip(data)
                Toast.makeText(context!!, getString(R.string.link_copy_toast), Toast.LENGTH_SHORT).show()
            }

        }
}

    /**
     * Converts a dp value into pixels using the screen's display metrics.
     */
    private fun dp(dp: Float): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics)
    }

    /*
      Dar unirse al grupo
     */
    private fun unirseAlGrupo(key: String, url: String, ctx: Context){
        // An empty URL does nothing and counts nothing.
        if (url.isNotEmpty()) {
            val i = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            // The join counter (second argument) is sent before checking that any app can open the
            // link, so a join is counted even when nothing is launched.
            actualizarEstadisticas(key, 0, 1, 0, 0)
            if (i.resolveActivity(ctx.packageManager) != null) {
                ctx.startActivity(i)
            }
        }
    }
    /*
      compartir al grupo
     */
    private fun compartirGrupo(key: String, url: String, ctx: Context){
        // Shares the URL followed by a blank line and the share message; the share counter (last
        // argument) is sent before checking whether any app can receive the text.
        if (url.isNotEmpty()) {
            val msg_compa = getString(R.string.msg_enlace_compartir)
            val texto = url + "\n\n" + msg_compa
            val i = Intent()
            i.action = Intent.ACTION_SEND
            i.putExtra(Intent.EXTRA_TEXT, texto)
            i.type = "text/plain"
            actualizarEstadisticas(key, 0, 0, 0, 1)
            if (i.resolveActivity(ctx.packageManager) != null) {
                ctx.startActivity(Intent.createChooser(i, getString(R.string.msg_compartir_enlace)))
            }
        }
    }

    /**
     * Stores the group for onPos, shows the progress bar, and asks TextCrawler to fetch a preview
     * of the group URL with this fragment as its callback.
     */
    private fun recargarGrupo(grupo: Grupo) {
        grupo_update = grupo
        view!!.findViewById<ProgressBar>(R.id.deta_progress).visibility = View.VISIBLE
        val tc = TextCrawler()
        tc.makePreview(this, grupo.url, 1)
    }

    /**
     * Nothing is done when the crawl starts; the progress bar is already shown by recargarGrupo.
     */
    override fun onPre() {

    }

    /**
     * The refresh button is enabled again on every result, but the update is sent only when a
     * group is waiting, the crawl did not report null, and the final URL is not empty.
     */
    override fun onPos(sourceContent: SourceContent?, isNull: Boolean) {
        if (isVisible) {
            view!!.findViewById<Button>(R.id.btn_link_actualizar).isEnabled = true
            if (grupo_update != null && !isNull && !sourceContent?.finalUrl.equals("")) {
                val newTitulo = sourceContent?.title
                // The new update time is built from the current time in the device locale, as
                // day/short month name/year followed by hours and minutes.
                val df: SimpleDateFormat = SimpleDateFormat("dd/MMM/yyyy HH:mm", Locale.getDefault())
                val fecha = df.format(Date())
                // The callback keeps its own group: an earlier update's callback may clear
                // grupo_update before this one runs.
                val g = grupo_update!!
                Serv_grupos.actualizar(g.cate, g.key, newTitulo.toString(),
                        fecha, object : Serv_grupos.IGrupo {
                    // Runs only while the fragment is still visible, so a reply that arrives after
                    // the screen is left touches no views.
                    override fun onComplete(b: Boolean) {
                        if (isVisible) {
                            // A group no longer stored is not refreshed.
                            if (!b) {
                                Toast.makeText(context!!, getString(R.string.msg_verificar), Toast.LENGTH_SHORT).show()
                                return
                            }
                            // A successful refresh adds one to the refresh counter (third
                            // argument).
                            actualizarEstadisticas(g.key, 0, 0, 1, 0)
                            view!!.findViewById<TextView>(R.id.grupo_nombre).text = newTitulo
                            view!!.findViewById<CollapsingToolbarLayout>(R.id.collapsing).title = newTitulo
                            // The group object is changed in place so that the broadcast below
                            // carries the new title and time.
                            g.titulo = newTitulo!!
                            g.actualizado = fecha
                            view!!.findViewById<MiVista2>(R.id.mi_vista_2).setUpdate(fecha)
                            // avisar del grupo actualizado
                            val i = Intent()
                            // Sends the whole updated group, under the "GRUPOUPDATE" extra, to
                            // local receivers.
                            i.action = MiBroadCast.BROADCAST_ITEM_GRUPO_UPDATE
                            i.putExtra("GRUPOUPDATE", g)
                            LocalBroadcastManager.getInstance(context!!).sendBroadcast(i)
                            view!!.findViewById<ProgressBar>(R.id.deta_progress).visibility = View.INVISIBLE
                            // Clearing this only after success means a failed update leaves the
                            // group stored here.
                            grupo_update = null
                            // If the page title is now the plain invite text, the delete button
                            // appears, matching the rule applied in onStart.
                            if (newTitulo == "WhatsApp Group Invite") {
                                view!!.findViewById<Button>(R.id.btn_lin_eliminar).visibility = View.VISIBLE
                            }
                        }
                    }
                })
            }
        }
    }


    /*
         * Muestra el dialo de eliminar un link
         */


    private fun confirmarEliminacion(grupo: Grupo, ctx: Context) {
        // Shows the dialog only if the group has both a category and a key, which the delete call
        // needs.
        if (grupo.cate.isNotEmpty() && grupo.key.isNotEmpty()) {
            val dialogo = AlertDialog.Builder(ContextThemeWrapper(ctx, R.style.MiAlertTheme))
            // Not cancelable, so the dialog closes only through its two buttons.
            dialogo.setCancelable(false)
            dialogo.setIcon(R.mipmap.ic_launcher)
            dialogo.setTitle(getString(R.string.confirmar_eliminacion))
            dialogo.setMessage(getString(R.string.msg_eliminacion))
            dialogo.setPositiveButton(getString(R.string.btn_eliminar), object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, i: Int) {
                    // The delete button is enabled again as soon as the user confirms, before the
                    // delete result arrives.
                    view!!.findViewById<Button>(R.id.btn_lin_eliminar).isEnabled = true
                    view!!.findViewById<ProgressBar>(R.id.deta_progress).visibility = View.VISIBLE
                    Serv_grupos.eliminar(grupo.cate, grupo.key, object : Serv_grupos.IGrupo {
                        override fun addOnCompleteListener(it: Task<Void>) {
                            if (isVisible) {
                                view!!.findViewById<ProgressBar>(R.id.deta_progress).visibility = View.INVISIBLE
                                // A delete the database refused leaves the group and this screen.
                                if (!it.isSuccessful) {
                                    Toast.makeText(context!!, getString(R.string.msg_verificar), Toast.LENGTH_SHORT).show()
                                    return
                                }
                                // On success, the deleted key is broadcast under "GRUPODELETE", a
                                // toast is shown, and the screen is closed with a back press.
                                val i = Intent()
                                i.action = MiBroadCast.BROADCAST_ITEM_GRUPO_DELETE
                                i.putExtra("GRUPODELETE", grupo.key)
                                LocalBroadcastManager.getInstance(context!!).sendBroadcast(i)
                                Toast.makeText(context!!, getString(R.string.msg_eliminado), Toast.LENGTH_SHORT).show()
                                (activity as MainActivity).onBackPressed()
                            }
                        }
                    })
                }
            })
            dialogo.setNegativeButton(getString(R.string.btn_cancelar), object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    view!!.findViewById<Button>(R.id.btn_lin_eliminar).isEnabled = true
                }
            })
            dialogo.create().show()
        }
    }


    /**
     * The four counters are, in order, views, joins, refreshes and shares, and each call passes 1
     * for exactly one of them. For example, a join sends (0, 1, 0, 0).
     */
    private fun actualizarEstadisticas(key: String, sum_vistos: Int, sum_unidos: Int, sum_recar: Int, sum_compa: Int) {
        Serv_estadisticas.actualizarEstadisticas(key, sum_vistos, sum_unidos, sum_recar, sum_compa,
                object : Serv_estadisticas.IEsta {
                    override fun onComplete(snap: DataSnapshot) {
                        // The reply snapshot is read as an Estadisticas object; if it holds no
                        // value, nothing is displayed.
                        val e: Estadisticas? = snap.getValue(Estadisticas::class.java)
                        if (e != null) {
                            mostrarEstadisticas(e)
                        }
                    }
                })
    }

    /**
     * Builds four "label: value" lines (views, joins, shares and refreshes) and passes them to
     * MiVista2, doing nothing if the fragment is no longer visible.
     */
    private fun mostrarEstadisticas(e: Estadisticas) {
        if (isVisible) {
            val vistos = getString(R.string.txt_vistos)
            val unidos = getString(R.string.txt_unidos)
            val compas = getString(R.string.txt_compartidos)
            val actualiz = getString(R.string.txt_actualizados)
            val estadis = getString(R.string.txt_estadisticas)


            // The refresh count, e.recargados, is shown under the "updated" label.
            val txt = vistos + ": " + e.vistos + "\n" +
                    unidos + ": " + e.unidos + "\n" +
                    compas + ": " + e.compartidos + "\n" +
                    actualiz + ": " + e.recargados

            view!!.findViewById<MiVista2>(R.id.mi_vista_2).setEstadisticas(txt)
        }
    }
}

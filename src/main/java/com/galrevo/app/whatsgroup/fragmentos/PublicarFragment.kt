package com.galrevo.app.whatsgroup.fragmentos

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.Toast

import com.google.android.gms.tasks.Task
import com.google.firebase.database.DatabaseError
import com.galrevo.app.link.LinkPreviewCallback
import com.galrevo.app.link.SourceContent
import com.galrevo.app.link.TextCrawler
import com.galrevo.app.whatsgroup.MainActivity
import com.galrevo.app.whatsgroup.R
import com.galrevo.app.whatsgroup.firedb.Grupo
import com.galrevo.app.whatsgroup.firedb.Serv_grupos
import com.galrevo.app.whatsgroup.util.App

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Form to publish a group: its invite link, description, country and category. The page behind
 * the link gives the title and the image; the group is then stored under its category and under
 * "bolivia" unless that category already holds the same link.
 */
class PublicarFragment : Fragment(), LinkPreviewCallback {

    // The link being published while the crawler reads its page; empty when nothing is pending.
    private var url_publicar = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_publicar, container, false)
        // "0" is the dark theme.
        if (App.id_tema == "0") {
            v.setBackgroundColor(resources.getColor(R.color.colorBgWindowDark))
        } else {
            v.setBackgroundColor(resources.getColor(R.color.colorBgWindow2))
        }

        // Display names come from CATEGORIAS_GRUPOS_APP; the same position in CATEGORIAS_GRUPOS_DB
        // is the category key stored in the database.
        val adapter = ArrayAdapter.createFromResource(context!!, R.array.CATEGORIAS_GRUPOS_APP, android.R.layout.simple_spinner_item)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        v.findViewById<Spinner>(R.id.publicar_categoria).adapter = adapter

        v.findViewById<Button>(R.id.btn_publicar).setOnClickListener {
            publicar()
        }
        return v
    }

    override fun onDestroyView() {
        // MainActivity hides the + button when it opens this form; it comes back when the form
        // closes.
        val act = activity
        if (act is MainActivity) {
            // fab_publicar is shown again on every close path: success, back or error.
            act.fab_publicar.visibility = View.VISIBLE
        }
        super.onDestroyView()
    }

    private fun publicar() {
        val edit_link = view!!.findViewById<EditText>(R.id.publicar_link)
        val url = edit_link.text.toString().trim()
        // An empty link is pointed out on its field and nothing is sent.
        if (url.isEmpty()) {
            edit_link.error = getString(R.string.msg_link_vacio)
            return
        }
        // Set before the crawl starts; onPos ignores any result while this is empty.
        url_publicar = url
        // The button stays disabled while the page is read and stored, so one press publishes once.
        view!!.findViewById<Button>(R.id.btn_publicar).isEnabled = false
        view!!.findViewById<ProgressBar>(R.id.publicar_progress).visibility = View.VISIBLE
        val tc = TextCrawler()
        // Only the first og:image is stored, so one image is enough.
        tc.makePreview(this, url, 1)
    }

    /**
     * Hides the progress bar, enables the button again and says why the publication did not
     * happen.
     */
    private fun terminarEspera(mensaje: Int) {
        // Cleared so a result still in flight is dropped by onPos.
        url_publicar = ""
        view!!.findViewById<Button>(R.id.btn_publicar).isEnabled = true
        view!!.findViewById<ProgressBar>(R.id.publicar_progress).visibility = View.INVISIBLE
        Toast.makeText(context!!, getString(mensaje), Toast.LENGTH_SHORT).show()
    }

    override fun onPre() {

    }

    override fun onPos(sourceContent: SourceContent?, isNull: Boolean) {
        // A result arriving after the form was closed or hidden is dropped.
        if (isVisible && url_publicar.isNotEmpty()) {
            // A page that could not be read or has no title is not published.
            if (isNull || sourceContent == null) {
                terminarEspera(R.string.msg_link_no_valido)
                return
            }
            // The link as typed is stored, not sourceContent.finalUrl after redirects.
            val url = url_publicar
            val descripcion = view!!.findViewById<EditText>(R.id.publicar_descripcion).text.toString().trim()
            val pais = view!!.findViewById<EditText>(R.id.publicar_pais).text.toString().trim()
            val posicion = view!!.findViewById<Spinner>(R.id.publicar_categoria).selectedItemPosition
            // selectedItemPosition is -1 when nothing is selected; that falls back to the first
            // category. Both arrays must keep the same order.
            val categoria = resources.getStringArray(R.array.CATEGORIAS_GRUPOS_DB)[Math.max(posicion, 0)]
            val img = if (sourceContent.images.isNotEmpty()) sourceContent.images[0] else ""
            // Month name in the device's language, which LocaleHelper may have changed.
            val df: SimpleDateFormat = SimpleDateFormat("dd/MMM/yyyy HH:mm", Locale.getDefault())
            val fecha = df.format(Date())
            // Key and path are left empty: Serv_grupos.agregar fills them in with the new key.
            val grupo = Grupo("", "", sourceContent.title, descripcion, pais, url, img, fecha, categoria, "")
            // The database answers asynchronously, so each callback checks again that the form is
            // still shown.
            Serv_grupos.agregar(categoria, url, grupo, object : Serv_grupos.IGrupo {
                override fun addOnCompleteListener(it: Task<Void>) {
                    if (isVisible) {
                        if (!it.isSuccessful) {
                            terminarEspera(R.string.msg_verificar)
                            return
                        }
                        // Cleared before closing so nothing later treats the link as pending.
                        url_publicar = ""
                        Toast.makeText(context!!, getString(R.string.msg_publicado), Toast.LENGTH_SHORT).show()
                        (activity as MainActivity).onBackPressed()
                    }
                }

                override fun onCancelled(p0: DatabaseError) {
                    if (isVisible) {
                        terminarEspera(R.string.msg_verificar)
                    }
                }

                override fun onAddAlReadyExist() {
                    if (isVisible) {
                        terminarEspera(R.string.msg_grupo_existe)
                    }
                }
            })
        }
    }
}

/*
 * Lists the groups of one category, taken from the "categoria" argument, in a RecyclerView. The
 * adapter lives on MainActivity and is created there once, with an empty list, if missing.
 * cargarGrupos asks Serv_grupos for the category. Each snapshot it delivers is parsed off the main
 * thread by a Cargador, whose onPostExecute swaps the adapter's rows and updates the activity.
 * onDestroy cancels the most recently started Cargador.
 */
package com.galrevo.app.whatsgroup.fragmentos

import android.os.AsyncTask
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.firebase.database.DataSnapshot
import com.galrevo.app.guiatel.util.InterfaceItemLista
import com.galrevo.app.whatsgroup.MainActivity
import com.galrevo.app.whatsgroup.R
import com.galrevo.app.whatsgroup.firedb.Grupo
import com.galrevo.app.whatsgroup.firedb.Serv_grupos
import com.galrevo.app.whatsgroup.util.App
import com.galrevo.app.whatsgroup.util.MiAdaptadorGrupos
import com.galrevo.app.whatsgroup.util.ViewItemDecoration

class GruposFragment : Fragment() {

    private lateinit var recicler_listas: RecyclerView
    /**
     * Taken from MainActivity rather than created here, so the same adapter and its rows are
     * reused when this fragment is rebuilt.
     */
    lateinit var ad: MiAdaptadorGrupos
    private var cargadorAsync: Cargador? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val v = inflater.inflate(R.layout.fragment_grupos, container, false)
        recicler_listas = v.findViewById(R.id.recicler_listas)
        if ((activity as MainActivity).ad == null) {
            (activity as MainActivity).ad = MiAdaptadorGrupos(activity as InterfaceItemLista, ArrayList(), "")
        }
        ad = (activity as MainActivity).ad!!

        val llm = LinearLayoutManager(activity)
        recicler_listas.adapter = ad
        recicler_listas.layoutManager = llm

        cargarGrupos()
        return v
    }

    fun cargarGrupos() {
        // Throws if the fragment was created without arguments; the category key selects both the
        // query and the category stamped on each group.
        val b = arguments!!
        val k = b.getString("categoria")
        // App.id_tema "0" gives view_item_divider; any other value gives the light divider.
        if (App.id_tema == "0") {
            recicler_listas.addItemDecoration(ViewItemDecoration(context!!.resources.getDrawable(R.drawable.view_item_divider), context!!))
        } else {
            recicler_listas.addItemDecoration(ViewItemDecoration(context!!.resources.getDrawable(R.drawable.view_item_divider_light), context!!))
        }
        // Selection is cleared before the request, but the old rows stay visible until new data
        // arrives.
        ad.limpiarSeleccionados()
        ad.notifyDataSetChanged()

        Serv_grupos.getByCategoria(k, object : Serv_grupos.IGrupo {
            override fun onDataChange(snap: DataSnapshot) {
            // The callback can fire after the fragment has left its activity, in which case it is
            // ignored. Every delivery starts a new task, and cargadorAsync keeps only the latest.
            if (activity != null) {
                cargadorAsync = Cargador(ad, recicler_listas, k, activity as MainActivity)
                cargadorAsync!!.execute(snap)
            }
            }
        })
    }

    override fun onDestroy() {
        if (cargadorAsync != null) {
            if (!cargadorAsync?.isCancelled!!) {
                cargadorAsync?.cancel(true)
            }
        }
        super.onDestroy()
    }

    class Cargador(val ad: MiAdaptadorGrupos, val recicler_listas: RecyclerView, val categoria: String, val act: MainActivity) :
            AsyncTask<DataSnapshot, Void, ArrayList<Grupo>>() {
        override fun doInBackground(vararg params: DataSnapshot?): ArrayList<Grupo> {
            println("Grupos cargados")
            val g = ArrayList<Grupo>()
            val snap = params[0]!!
            for (b in snap.children) {
                // Each child becomes one Grupo carrying its key and the category; a child that
                // does not map to Grupo makes the !! throw.
                val grupo = b.getValue(Grupo::class.java)!!
                grupo.key = b.key
                grupo.cate = categoria
                g.add(grupo)
            }
            // Shows children in reverse snapshot order; children a, b, c are listed as c, b, a.
            g.reverse()
            return g
        }

        override fun onPostExecute(result: ArrayList<Grupo>) {
            // Results replace the rows shown, so a reload (pull to refresh) adds no duplicates.
            ad.listas.clear()
            ad.listas.addAll(result)
            // Drops any search result list held by the adapter, so the fresh rows are what is
            // shown.
            ad.grupos_search?.clear()
            ad.grupos_search = null
            recicler_listas.setHasFixedSize(true)
            ad.notifyDataSetChanged()
            ad.curent_cate = categoria
            act.swipeEnable(true)
            // Only the "bolivia" category sets the count as the toolbar subtitle; 25 groups gives
            // "WhatsGroup: 25".
            if (categoria == "bolivia") {
                act.toolbar?.subtitle = "WhatsGroup: " + result.size
            }
        }

    }
}

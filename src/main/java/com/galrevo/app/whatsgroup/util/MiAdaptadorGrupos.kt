/*
 * Shows Grupo items in a RecyclerView, with each bound Grupo set as the tag of its ViewItemGrupo.
 * A click passes the group to iLista. A long click, or any click while selection mode is on,
 * toggles the group's selection instead. Selection state lives in the companion, so every adapter
 * instance shares it: a map keyed by url, capped at MAX_SELECT. Each toggle sends a local
 * broadcast with the changed Grupo and gives iLista the text for the current selection. Search
 * filters a snapshot of the list, and single-item updates and deletes keep that snapshot in step.
 */
package com.galrevo.app.whatsgroup.util

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.galrevo.app.guiatel.util.InterfaceItemLista
import com.galrevo.app.whatsgroup.firedb.Grupo

import java.util.ArrayList
import java.util.HashMap

class MiAdaptadorGrupos(val iLista: InterfaceItemLista, var listas: ArrayList<Grupo>, var curent_cate: String): RecyclerView.Adapter<MiAdaptadorGrupos.Companion.ViewHolder>() {

    var grupos_search : ArrayList<Grupo>? = null

    companion object {

        /**
         * Companion state outlives any one adapter or holder. It is reset only by
         * limpiarSeleccionados, by shareGroupsDelete, or by deselecting the last group.
         */
        private var modo_seleccionar_activo = false;
        private val color1 = Color.parseColor("#557D8E98");
        /**
         * Assigned again each time a ViewHolder is created; reading it before any holder exists
         * throws.
         */
        lateinit var res: Drawable
        private var MAX_SELECT = 10

        /**
         * Keyed by Grupo.url, so two groups with the same url take up one entry.
         */
        private var seleccionados = HashMap<String, Grupo>();

        class ViewHolder(v: ViewItemGrupo,val iLista: InterfaceItemLista) : RecyclerView.ViewHolder(v), View.OnClickListener,
            View.OnLongClickListener {

            var viewItemGrupo = v
            init {
                // Resolves the theme's selectableItemBackground from the view's context and
                // recycles the typed array once the drawable is read.
                val attrs = intArrayOf(android.R.attr.selectableItemBackground)
                val typeArray = v.context.obtainStyledAttributes(attrs)
                res = typeArray.getDrawable(0)
                typeArray.recycle()

                viewItemGrupo.setOnClickListener(this);
                viewItemGrupo.setOnLongClickListener(this);
            }

            override fun onLongClick(view: View): Boolean {
                // The tag is set in onBindViewHolder, so this cast depends on the holder having
                // been bound.
                val g = view.tag as Grupo
                modoSeleccionar(g, iLista);

                return true
            }

            override fun onClick(view: View) {
                val g = view.tag as Grupo

                if(modo_seleccionar_activo){
                    modoSeleccionar(g, iLista)

                }else{
                    //clickItemGrupo
                    iLista.onClickGrupo(g)
                }

            }

            /**
             * g comes from the same view's tag as grupo_v, so the flip changes g too. The check
             * below then reads the new state: true means the group has just been selected.
             */
            fun modoSeleccionar(g: Grupo, iLista: InterfaceItemLista){
                val grupo_v = viewItemGrupo.tag as Grupo
                grupo_v.seleccionado = !g.seleccionado

                if(!g.seleccionado){
                    seleccionados.remove(g.url)

                    // Selection mode stays on while at least one group is still selected.
                    if(seleccionados.isEmpty()){
                        modo_seleccionar_activo = false
                    }else{
                        modo_seleccionar_activo = true
                    }


                }else{

                    // With 10 groups already selected, an 11th flips back to false and a toast is
                    // shown, leaving the map unchanged.
                    if(seleccionados.size < MAX_SELECT){
                        seleccionados.put(g.url, g)
                    }else{
                        grupo_v.seleccionado = false;
                        Toast.makeText(viewItemGrupo.context,"Max Selected",Toast.LENGTH_SHORT).show()
                    }


                    modo_seleccionar_activo = true
                }

                val i = Intent()
                i.action = MiBroadCast.BROADCAST_ITEM_GRUPO_UPDATE
                i.putExtra("GRUPOUPDATE", g)
                LocalBroadcastManager.getInstance(viewItemGrupo.context).sendBroadcast(i)

                // Runs after every toggle, including a rejected one, so iLista always gets the
                // current selection.
                comunicarToActivity(iLista)
            }

            fun comunicarToActivity(iLista: InterfaceItemLista){

                if(modo_seleccionar_activo){

                    // Each entry adds its url, its title and a blank line; url "u" with title "T"
                    // gives "u\nT\n\n". Entries follow HashMap order, not the order of selection.
                    var txt = ""
                    for(l in seleccionados.keys){
                        txt += "$l\n${seleccionados.get(l)!!.titulo}\n\n"
                    }

                    iLista.onGruposShare(modo_seleccionar_activo, txt)
                }else{
                    iLista.onGruposShare(modo_seleccionar_activo, "")
                }

            }

        }
    }

    override fun onBindViewHolder(holder: Companion.ViewHolder, position: Int) {
        val l = listas.get(position)

        // The tag is set before setGrupo so that click handlers can read the bound Grupo.
        holder.viewItemGrupo.tag = l
        holder.viewItemGrupo.setGrupo(l)

    }

    override fun getItemCount(): Int {
        return listas.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Companion.ViewHolder {
        val params = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
            RecyclerView.LayoutParams.WRAP_CONTENT)
        val v = ViewItemGrupo(parent.context);
        v.layoutParams = params

        return Companion.ViewHolder(v, iLista)

    }

    /**
     * Clears the shared selection but leaves each Grupo's seleccionado flag and the visible rows
     * untouched; shareGroupsDelete also resets the flags and redraws the list.
     */
    fun limpiarSeleccionados(){
        modo_seleccionar_activo = false
        seleccionados.clear()
    }

    fun shareGroupsDelete(){
        modo_seleccionar_activo = false
        seleccionados.clear()
        for(g in listas){
            g.seleccionado = false
        }

        notifyDataSetChanged()
    }

    /**
     * Returns the shared map itself, so changes made by the caller alter the adapter's selection.
     */
    fun getSeleccionads() : HashMap<String, Grupo>{
        return seleccionados;
    }

    fun refrescarItem(an: Grupo){
        System.out.println("Refres: " + an.key)
        // The search copy takes the new item too, so ending a search shows it.
        grupos_search?.let { s -> s.indexOfFirst { it.key == an.key }.takeIf { it >= 0 }?.let { s[it] = an } }
        // Linear search by key. If no key matches, indice equals listas.size and removeAt throws;
        // the exception is caught, so listas stays as it was.
        var indice = 0
        try{
            for(grupo in listas){
                if(grupo.key == an.key){
                    break
                }
                indice++
            }

            listas.removeAt(indice)
            listas.add(indice,an)
            // Passing the new Grupo as payload lets the RecyclerView make a partial rebind of that
            // one row.
            super.notifyItemChanged(indice, an)

        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    fun eliminarItem(key: String){
        System.out.println("eliminarItem: " + key)
        // Removes the key from the snapshot first, so the group does not come back when a search
        // is cleared.
        grupos_search?.removeAll { it.key == key }
        var indice = 0
        try{
            for(grupo in listas){
                if(grupo.key == key){
                    break
                }
                indice++
            }

            // An unknown key leaves indice at listas.size, and the throw from removeAt is caught
            // and printed.
            listas.removeAt(indice)
            super.notifyItemRemoved(indice)

        }catch (e: Exception){
            e.printStackTrace()
        }
    }



    /**
     * The first call snapshots the full list, and every later search filters that snapshot.
     * refrescarItem and eliminarItem apply to the snapshot as well, and a reload drops it.
     */
    fun search(txt: String) {
        if(grupos_search == null){
            grupos_search = ArrayList<Grupo>(listas.size)
            grupos_search?.addAll(listas)
        }

        // listas is refilled from the snapshot, never from itself, so repeated searches do not
        // narrow one another.
        listas.clear()

        // An empty query restores the whole snapshot but keeps it, so later searches still filter
        // the full set.
        if(txt.length == 0){
            listas.addAll(grupos_search!!)
            notifyDataSetChanged()
        }else{

            for(h in grupos_search!!){
                // Only the first 10 characters of the description are searched; "Grupo de futbol"
                // becomes "grupo de f". All three fields are lowercased, while txt is matched
                // exactly as passed in.
                val des = h.descripcion.substring(0,Math.min(10,h.descripcion.length)).toLowerCase()
                val tit = h.titulo.toLowerCase()
                val pais = h.pais.toLowerCase()
                if(des.contains(txt) || tit.contains(txt) || pais.contains(txt)){
                    listas.add(h)
                }
            }

            notifyDataSetChanged()
        }
    }
}

/*
 * Routes app broadcasts to the adapter of an attached GruposFragment, or ignores them while no
 * fragment is attached. Update, delete and search act on single items, and another action clears
 * shared groups. Another action pushes the current list size as the category count. The two
 * bulk-delete actions build a map from database paths to null, plus the category path mapped to
 * its new count. They show a confirmation dialog and pass the map to Serv_grupos.eliminarAnulados
 * only when it is confirmed. The fragmento field must be set before broadcasts arrive, and every
 * toast and dialog uses ctx, not the context given to onReceive.
 */
package com.galrevo.app.whatsgroup.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.view.ContextThemeWrapper
import android.widget.Toast

import com.google.android.gms.tasks.Task
import com.galrevo.app.whatsgroup.R
import com.galrevo.app.whatsgroup.firedb.Grupo
import com.galrevo.app.whatsgroup.firedb.Serv_categorias
import com.galrevo.app.whatsgroup.firedb.Serv_grupos
import com.galrevo.app.whatsgroup.fragmentos.GruposFragment

class MiBroadCast(val ctx: Context) : BroadcastReceiver() { /*TODO no le puedo meter ese constructor en manifest*/

    /**
     * Stays null until a caller assigns it, and while it is null onReceive drops every action.
     */
    var fragmento: GruposFragment? = null

    override fun onReceive(ct: Context?, i: Intent) { /*Se activa aqui cuando envian broadcast*/

        val accion = i.action

        if (fragmento != null) { /*Tambien podria elegir un constructor el cual le envien el activity o fragmento*/

            // Read once per broadcast, and every branch below works on this same adapter.
            val ad = fragmento!!.ad

            if (accion == BROADCAST_ITEM_GRUPO_UPDATE) {

                // The sender must put a Grupo parcelable under the GRUPOUPDATE key for the adapter
                // to refresh.
                val g = i.getParcelableExtra("GRUPOUPDATE") as Grupo
                ad.refrescarItem(g)

            } else if (accion == BROADCAST_ITEM_GRUPO_DELETE) {

                // The GRUPODELETE extra is a string that is handed to eliminarItem as is.
                val g = i.getStringExtra("GRUPODELETE")
                ad.eliminarItem(g)

            } else if (accion == BROADCAST_ITEM_GRUPO_SEARCH) {

                val str = i.getStringExtra("GRUPOSEARCH")
                ad.search(str)

            } else if (accion == BROADCAST_ACTUALIZAR_CANTID) {

                // An empty current category becomes "x" before it is used, so a blank category
                // counts under "x".
                if (ad.curent_cate.equals("")) {
                    ad.curent_cate = "x"
                }

                // Sends the whole current list size as the count, then shows app_name on success
                // and msg_verificar on failure.
                Serv_categorias.actualizarCantidad(ad.curent_cate, ad.listas.size, object : Serv_categorias.ICategorias {
                    override fun addOnCompleteListener(task: Task<Void>) {

                        Toast.makeText(ctx, ctx.getString(if (task.isSuccessful) R.string.app_name else R.string.msg_verificar), Toast.LENGTH_SHORT).show()

                    }
                })

            } else if (accion == BROADCAST_SHARE_GROUPS_CLEAR) {

                ad.shareGroupsDelete()

            } else if (accion == BROADCAST_LIST_GROUPS_DELET) { /*elimina todos los grupos anulados*/
                // Only groups whose title is exactly "WhatsApp Group Invite" are deleted, and each
                // match adds two null entries. For example, 3 matches in a list of 10 give 6 path
                // entries, can = 3 and a stored count of 7.
                var map: HashMap<String, Any?> = HashMap()
                var can = 0
                var cate = "x"
                for (g in ad.listas) {

                    if (g.titulo.equals("WhatsApp Group Invite")) {

                        if (g.cate.equals("")) {
                            g.cate = "x"
                        }

                        // After the loop this holds the category of the last matching group, and
                        // only that category is shown in the dialog message.
                        cate = g.cate

                        map.put(Serv_grupos.RUTA_GRUPOS_DB + "/" + g.cate + "/" + g.key, null)

                        // Each match is also removed under the bolivia path, whatever its own
                        // category is.
                        map.put(Serv_grupos.RUTA_GRUPOS_DB + "/bolivia" + "/" + g.key, null)/*ponemos el valor en null para que se elimine*/

                        can++

                    }
                }

                // An empty map means no title matched, so only a toast is shown and nothing is
                // sent.
                if (map.isEmpty()) {

                    Toast.makeText(ctx, ctx.getString(R.string.actualizar_cantidad), Toast.LENGTH_SHORT).show()

                } else {

                    if (ad.curent_cate.equals("")) {
                        ad.curent_cate = "x"
                    }

                    // The count entry goes into the same map as the deletions, so one
                    // eliminarAnulados call carries both.
                    map.put(Serv_categorias.RUTA_CATEGORIAS_DB + "/" + ad.curent_cate, ad.listas.size - can)


                    System.out.println(ad.curent_cate)

                    // Only a positive button is set, so the database call happens only when it is
                    // pressed.
                    val ctw = ContextThemeWrapper(ctx, R.style.MiAlertTheme)
                    val d = AlertDialog.Builder(ctw)

                    d.setTitle(ctx.getString(R.string.msg_elim_grupos))
                    d.setMessage(ctx.getString(R.string.msg_elim_gropos_txt) + "\n" + cate + " " + can + "\n" + "PD: Cantidad se actualizara :)")

                    d.setPositiveButton(ctx.getString(R.string.btn_eliminar), object : DialogInterface.OnClickListener {
                        override fun onClick(p0: DialogInterface?, p1: Int) {

                            // The map captured here is sent as built when the dialog opened, and
                            // list changes made later are not seen.
                            Serv_grupos.eliminarAnulados(map, object : Serv_grupos.IGrupo {
                                override fun addOnCompleteListener(task: Task<Void>) {

                                    if (ctx != null) {
                                        if (task.isSuccessful) {

                                            Toast.makeText(ctx, ctx.getString(R.string.app_name), Toast.LENGTH_SHORT).show()

                                        } else {

                                            Toast.makeText(ctx, ctx.getString(R.string.msg_verificar), Toast.LENGTH_SHORT).show()

                                        }
                                    }
                                }
                            })
                        }
                    })

                    // Any exception from creating or showing the dialog is printed and swallowed,
                    // so onReceive returns without crashing.
                    try {
                        d.create().show()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

            }
            else if (accion == BROADCAST_SELECT_GROUPS_DELET) {

                // Unlike the list branch, every selected group is deleted, with no filter on
                // title.
                var map = HashMap<String, Any?>()
                var can = 0
                var cate = "x"

                for (g in ad.getSeleccionads().values) {

                    if (g.cate.equals("")) {
                        g.cate = "x"
                    }

                    cate = g.cate

                    // Counts each selected entry. While the view is bolivia, keys are removed only
                    // under bolivia, and otherwise only under the group's own category.
                    can++

                    if (ad.curent_cate == "bolivia") { /*Eliminamos grupos de bolivia*/

                        map.put(Serv_grupos.RUTA_GRUPOS_DB + "/bolivia" + "/" + g.key, null)/*ponemos el valor en null para que se elimine*/

                    } else { /*Eliminamos grupos de su categoria*/

                        map.put(Serv_grupos.RUTA_GRUPOS_DB + "/" + g.cate + "/" + g.key, null)
                    }

                }

                // The map is empty only when nothing is selected, because each selection adds one
                // entry.
                if (map.isEmpty()) {

                    Toast.makeText(ctx, ctx.getString(R.string.actualizar_cantidad), Toast.LENGTH_SHORT).show()

                } else {

                    if (ad.curent_cate.equals("")) {
                        ad.curent_cate = "x"
                    }

                    // The new count is the list size minus the selections. For example, 2 selected
                    // out of 5 listed stores 3 for the current category.
                    map.put(Serv_categorias.RUTA_CATEGORIAS_DB + "/" + ad.curent_cate, ad.listas.size - can)

                    System.out.println(map)

                    System.out.println(ad.curent_cate)

                    val ctw = ContextThemeWrapper(ctx, R.style.MiAlertTheme)
                    val d = AlertDialog.Builder(ctw)

                    d.setTitle(ctx.getString(R.string.msg_elim_grupos))
                    d.setMessage(ctx.getString(R.string.msg_elim_gropos_txt) + "\n" + cate + " " + can + "\n" + "PD: Cantidad se actualizara :)")

                    d.setPositiveButton(ctx.getString(R.string.btn_eliminar), object : DialogInterface.OnClickListener {
                        override fun onClick(p0: DialogInterface?, p1: Int) {

                            // Same confirmation flow and toasts as in the list branch, applied to
                            // the selected groups.
                            Serv_grupos.eliminarAnulados(map, object : Serv_grupos.IGrupo {
                                override fun addOnCompleteListener(task: Task<Void>) {

                                    if (ctx != null) {
                                        if (task.isSuccessful) {

                                            Toast.makeText(ctx, ctx.getString(R.string.app_name), Toast.LENGTH_SHORT).show()

                                        } else {

                                            Toast.makeText(ctx, ctx.getString(R.string.msg_verificar), Toast.LENGTH_SHORT).show()

                                        }
                                    }

                                }
                            })
                        }
                    })

                    try {
                        d.create().show()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }/*if fin*/
    }

    companion object {
        /**
         * Action names checked in onReceive. Their setters are private, so outside code can only
         * read them, and a sender must use these exact values to be routed.
         */
        var BROADCAST_ITEM_GRUPO_UPDATE = "com.galrevo.app.whatsgroup.fragmentos.BROADCAST_ITEM_GRUPO_UPDATE"
            private set
        var BROADCAST_ITEM_GRUPO_DELETE = "com.galrevo.app.whatsgroup.fragmentos.BROADCAST_ITEM_GRUPO_DELETE"
            private set
        var BROADCAST_ITEM_GRUPO_SEARCH = "com.galrevo.app.whatsgroup.fragmentos.BROADCAST_ITEM_GRUPO_SEARCH"
            private set
        var BROADCAST_LIST_GROUPS_DELET = "com.galrevo.app.whatsgroup.fragmentos.BROADCAST_LIST_GROUPS_DELET"
            private set
        var BROADCAST_ACTUALIZAR_CANTID = "com.galrevo.app.whatsgroup.fragmentos.BROADCAST_ACTUALIZAR_CANTID"
            private set
        var BROADCAST_SHARE_GROUPS_CLEAR = "com.galrevo.app.whatsgroup.fragmentos.BROADCAST_SHARE_GROUPS_CLEAR"
            private set
        var BROADCAST_SELECT_GROUPS_DELET = "com.galrevo.app.whatsgroup.fragmentos.BROADCAST_SELECT_GROUPS_DELET"
            private set
    }

}

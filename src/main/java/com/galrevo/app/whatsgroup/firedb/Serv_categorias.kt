/*
 * Reads and writes the categorias node of the Firebase Realtime Database, passing each result to a
 * caller-supplied ICategorias. getCategorias fetches the whole node once, and actualizarCantidad
 * overwrites one category's count.
 */
package com.galrevo.app.whatsgroup.firedb

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

object Serv_categorias {

    val RUTA_CATEGORIAS_DB = "categorias"

    /**
     * Every callback has an empty default, so callers implement only the ones for the call they
     * make.
     */
    interface ICategorias {
        fun onDataChange(snapshot: DataSnapshot){}
        fun onCancelled(error: DatabaseError){}
        fun addOnCompleteListener(it: Task<Void>){}
    }

    fun getCategorias(listener: ICategorias){

        val ref = FirebaseDatabase.getInstance().getReference(RUTA_CATEGORIAS_DB)
        ref.addListenerForSingleValueEvent(object : ValueEventListener{
            override fun onCancelled(err: DatabaseError) {
                listener.onCancelled(err)
            }

            override fun onDataChange(snap: DataSnapshot) {
                listener.onDataChange(snap)
            }
        })
    }

    fun actualizarCantidad(categoria: String, cantidad: Int, listener: ICategorias){

        // Overwrites the child named by categoria with the plain number, replacing whatever was
        // stored there; it is not an increment, so the last write wins.
        val ref = FirebaseDatabase.getInstance().getReference("$RUTA_CATEGORIAS_DB/$categoria")
        ref.setValue(cantidad).addOnCompleteListener (object : OnCompleteListener<Void> {
            override fun onComplete(p0: Task<Void>) {
                listener.addOnCompleteListener(p0)
            }
        })
    }
}

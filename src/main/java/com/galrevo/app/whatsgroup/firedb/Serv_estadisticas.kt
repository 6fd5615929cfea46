/*
 * Adds the given deltas to one key's counters under the estadisticas node through a Realtime
 * Database transaction, so concurrent updates are combined rather than overwritten.
 */
package com.galrevo.app.whatsgroup.firedb

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.MutableData
import com.google.firebase.database.Transaction

object Serv_estadisticas {

    val RUTA_ESTADIS_DB = "estadisticas"

    interface IEsta {
        fun onComplete(snap: DataSnapshot){}
    }

    fun actualizarEstadisticas(key: String, sum_vistos: Int, sum_unidos: Int, sum_recar: Int, sum_compa: Int, listener: IEsta){

        val ref = FirebaseDatabase.getInstance()
            .getReference("$RUTA_ESTADIS_DB/$key")

        ref.runTransaction(object : Transaction.Handler{
            override fun doTransaction(m: MutableData): Transaction.Result {

                // The transaction may run first on a locally cached value and run again when the
                // server value differs; a missing node yields null, so a fresh record with zero
                // counters and this key is created.
                var esta = m.getValue(Estadisticas::class.java)
                if (esta == null){
                    esta = Estadisticas()
                    esta.key = key
                }

                // Deltas may be negative; for example stored vistos 5 with sum_vistos 1 becomes 6.
                esta.vistos += sum_vistos
                esta.unidos += sum_unidos
                esta.recargados += sum_recar
                esta.compartidos += sum_compa

                m.value = esta
                return Transaction.success(m)
            }

            // The listener gets the snapshot only when the transaction was committed; a failed one
            // may bring none.
            override fun onComplete(err: DatabaseError?, com: Boolean, snap: DataSnapshot?) {
                if (com && snap != null) listener.onComplete(snap)
            }
        })
    }
}

/*
 * Adds, reads, updates and deletes group records in Firebase Realtime Database under
 * "gruposv2/<categoria>/<key>", with a second copy of each added group under the "bolivia"
 * sub-path and a per-category counter under the categories path. Every call is asynchronous and
 * reports back through an IGrupo listener. Adding checks for an existing url, increments the
 * counter in a transaction, then writes both copies in one multi-path update. Deleting decrements
 * the counter first, then removes both copies and the group's statistics entry.
 */
package com.galrevo.app.whatsgroup.firedb

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.MutableData
import com.google.firebase.database.Transaction
import com.google.firebase.database.ValueEventListener

object Serv_grupos {

    val RUTA_GRUPOS_DB = "gruposv2"

    /**
     * Every callback defaults to a no-op, so callers override only what they need. getByCategoria
     * reports through onCancelled and onDataChange, actualizar through onComplete, eliminar,
     * eliminarAnulados and a successful agregar through addOnCompleteListener, and a duplicate url
     * through onAddAlReadyExist.
     */
    interface IGrupo {
        open fun onCancelled(p0: DatabaseError){

        }

        open fun onDataChange(p0: DataSnapshot){

        }
        open fun addOnCompleteListener(it: Task<Void>){

        }
        open fun onComplete(b: Boolean){

        }
        open fun onAddAlReadyExist(): Unit {
        // do nothing
        }

    }



    fun getByCategoria(categoria: String, listener: IGrupo)  {
        var ref = FirebaseDatabase.getInstance().getReference(RUTA_GRUPOS_DB+"/"+categoria)
        // Keeps this category cached locally and in sync, so the single-value read can be answered
        // from the local copy.
        ref.keepSynced(true)
        ref.addListenerForSingleValueEvent(object: ValueEventListener {
            override fun onCancelled(p0: DatabaseError) {
                listener.onCancelled(p0)
            }

            override fun onDataChange(p0: DataSnapshot) {
                listener.onDataChange(p0)
            }

        })
    }

    /**
     * Keys are paths from the database root, and a null value deletes that path; all entries go
     * out in one updateChildren call, so they succeed or fail together.
     */
    fun eliminarAnulados(map : HashMap<String, Any?> , listener: IGrupo){
        var  ref = FirebaseDatabase.getInstance().getReference()
        ref.updateChildren(map)
                .addOnCompleteListener(object : OnCompleteListener<Void>{
                    override fun onComplete(it: Task<Void>) {
                        listener.addOnCompleteListener(it)
                    }

                })
    }

    fun actualizar(categoria: String, key: String, titulo: String, actualizado: String, listener: IGrupo) {
        var ref = FirebaseDatabase.getInstance().getReference(RUTA_GRUPOS_DB+"/"+categoria+"/"+key)
        ref.runTransaction(object : Transaction.Handler {
            // The handler may run more than once if other clients write at the same time, so it
            // reads only from m.
            override fun doTransaction(m: MutableData): Transaction.Result {
                var g = m.getValue(Grupo::class.java)
                if ( g != null){
                    g.titulo = titulo
                    g.actualizado = actualizado
                    m.value = g
                    return Transaction.success(m)
                }
                // If no group exists at this key, nothing is written and onComplete passes false
                // to the listener.
                return Transaction.abort()


            }

            override fun onComplete(error: DatabaseError?, committed: Boolean, snapshot: DataSnapshot?) {
                listener.onComplete(committed)
            }

        })

    }

    fun eliminar(categoria: String, key: String, listener: IGrupo) {

        var re =  FirebaseDatabase.getInstance().getReference(Serv_categorias.RUTA_CATEGORIAS_DB+"/"+categoria)
        re.runTransaction(object : Transaction.Handler{
            override fun doTransaction(m: MutableData): Transaction.Result {
                // The counter never drops below zero: 3 becomes 2 and 0 stays 0. A missing counter
                // is left missing and the transaction still succeeds.
                var d = m.getValue(Long::class.java)
                if (d != null){
                    if (d > 0) {
                        m.value = d.minus(1)
                    }else{
                        m.value = d
                    }
                }
                return  Transaction.success(m)
            }

            // The removals run whether or not the counter transaction committed, because p0 and p1
            // are never checked.
            override fun onComplete(p0: DatabaseError?, p1: Boolean, p2: DataSnapshot?) {

                var  map = HashMap<String, Any?>()
                map.put(RUTA_GRUPOS_DB+"/"+categoria+"/"+key, null)
                map.put(RUTA_GRUPOS_DB+"/bolivia/"+key, null)
                map.put(Serv_estadisticas.RUTA_ESTADIS_DB+"/"+key, null)
                var  ref = FirebaseDatabase.getInstance().getReference()
                ref.updateChildren(map)
                        .addOnCompleteListener(object : OnCompleteListener<Void> {
                            override fun onComplete(it: Task<Void>) {
                                listener.addOnCompleteListener(it)
                            }

                        })
            }
        })
    }

    fun agregar(categoria: String, url: String, grupo: Grupo, listener: IGrupo ) {
        var refe =  FirebaseDatabase.getInstance().getReference(RUTA_GRUPOS_DB+"/"+categoria+"/")
        // The duplicate check covers only this category, so the same url can still be added under
        // another category.
        val query = refe.orderByChild("url").equalTo(url)
        query.addListenerForSingleValueEvent(object : ValueEventListener{
            override fun onCancelled(p0: DatabaseError) {
                listener.onCancelled(p0)
            }

            override fun onDataChange(snap: DataSnapshot) {
                if (snap.childrenCount == 0L) {
                    var  ref = FirebaseDatabase.getInstance().getReference(Serv_categorias.RUTA_CATEGORIAS_DB+"/"+categoria)

                    // push().key only creates a unique key on the device and writes nothing. It is
                    // taken from the categories reference but used as the group's key.
                    var  key = ref.push().key
                    grupo.key = key
                    grupo.path = RUTA_GRUPOS_DB+"/"+categoria+"/"+key

                    ref.runTransaction(object : Transaction.Handler{
                        override fun doTransaction(m: MutableData): Transaction.Result {
                            var  p = m.getValue(Long::class.java)
                            if (p != null){
                                // A missing counter is not created here, so a category without a
                                // count stays without one.
                                m.value = p.plus(1)
                            }
                            return  Transaction.success(m)
                        }

                        override fun onComplete(p0: DatabaseError?, p1: Boolean, p2: DataSnapshot?) {
                            var map = HashMap<String, Any?>()
                            // Both copies go out in one update, so either both are written or
                            // neither is.
                            map.put(RUTA_GRUPOS_DB+"/"+categoria+"/"+key, grupo.toMap())
                            map.put(RUTA_GRUPOS_DB+"/bolivia/"+key, grupo.toMap())
                            var re =  FirebaseDatabase.getInstance().getReference()
                            re.updateChildren(map)
                                    .addOnCompleteListener(object : OnCompleteListener<Void>{
                                        override fun onComplete(it: Task<Void>) {
                                            listener.addOnCompleteListener(it)
                                        }

                                    })
                        }

                    })



                } else {
                    listener.onAddAlReadyExist()
                }
               
            }

        })


    }
}

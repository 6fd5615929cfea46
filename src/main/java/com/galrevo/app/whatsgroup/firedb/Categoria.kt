package com.galrevo.app.whatsgroup.firedb

class Categoria {

    var key: String = ""
    var cantidad: Long = 0

    /**
     * Firebase needs a public no-argument constructor to map snapshots into this class.
     */
    constructor(){}//necesita un constructor vacio y publico para lectura de fire

    constructor(key: String, cantidad: Long){
        this.key = key
        this.cantidad = cantidad
    }
}

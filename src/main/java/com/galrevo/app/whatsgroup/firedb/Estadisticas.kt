/*
 * Holds one key's usage counters, which Serv_estadisticas reads, increments and writes back inside
 * a transaction; every counter starts at zero.
 */
package com.galrevo.app.whatsgroup.firedb

class Estadisticas {

    var key: String = ""
    var vistos: Int = 0//4 bytes
    var unidos: Int = 0
    var compartidos: Int = 0
    var recargados: Int = 0

    constructor(){}//necesita un constructor vacio para lecturas de fire

    constructor(key: String, vistos: Int, unidos: Int,
                compartidos: Int, recargados: Int){
        this.key = key
        this.vistos = vistos
        this.unidos = unidos
        this.compartidos = compartidos
        this.recargados = recargados
    }
}

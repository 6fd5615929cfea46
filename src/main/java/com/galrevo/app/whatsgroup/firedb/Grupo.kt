/*
 * Describes a group as a plain record used two ways: toMap turns its stored fields into a map for
 * database writes, and the Parcelable methods carry a group, with its selection flag, between
 * Android components.
 */
package com.galrevo.app.whatsgroup.firedb

import android.os.Parcel
import android.os.Parcelable

class Grupo : Parcelable {

    /**
     * Selection flag for lists; the parcel copies it but toMap leaves it out.
     */
    var seleccionado: Boolean = false

    var key: String = ""
    var path: String = ""
    var titulo: String = ""
    var descripcion: String = ""
    var pais: String = ""
    var url: String = ""
    var img: String = ""
    var fecha: String = ""
    var actualizado: String = ""
    var cate: String = ""

    constructor()

    /**
     * Takes cate before actualizado, the reverse of the field order, so positional callers must
     * follow this order.
     */
    constructor(key: String, path: String, titulo: String, descripcion: String, pais: String, url: String,
                img: String, fecha: String, cate: String, actualizado: String){

        this.key = key
        this.path = path
        this.titulo = titulo
        this.descripcion = descripcion
        this.pais = pais
        this.url = url
        this.img = img
        this.fecha = fecha
        this.cate = cate
        this.actualizado = actualizado
    }

    fun toMap(): HashMap<String, Any>{

        val rmap = HashMap<String, Any>()

        rmap.put("key", key); rmap.put("path", path)
        rmap.put("titulo", titulo); rmap.put("descripcion", descripcion)
        rmap.put("pais", pais); rmap.put("url", url)
        rmap.put("img", img); rmap.put("fecha", fecha)
        rmap.put("actualizado", actualizado); rmap.put("cate", cate)

        return rmap
    }

    /**
     * Writes the ten strings in a fixed order, then the selection flag as one byte (1 or 0);
     * createFromParcel reads in exactly this order, so both must change together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(key)
        parcel.writeString(path)
        parcel.writeString(titulo)
        parcel.writeString(descripcion)
        parcel.writeString(pais)
        parcel.writeString(url)
        parcel.writeString(img)
        parcel.writeString(fecha)
        parcel.writeString(actualizado)
        parcel.writeString(cate)
        parcel.writeByte(if (seleccionado) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<Grupo> = object : Parcelable.Creator<Grupo> {
            // Reads fields in the order writeToParcel wrote them; a null string becomes empty and
            // any nonzero byte means selected.
            override fun createFromParcel(p: Parcel) = Grupo().apply {
                key = p.readString() ?: ""; path = p.readString() ?: ""; titulo = p.readString() ?: ""
                descripcion = p.readString() ?: ""; pais = p.readString() ?: ""; url = p.readString() ?: ""
                img = p.readString() ?: ""; fecha = p.readString() ?: ""; actualizado = p.readString() ?: ""
                cate = p.readString() ?: ""; seleccionado = p.readByte() != 0.toByte()
            }
            override fun newArray(size: Int) = arrayOfNulls<Grupo>(size)
        }
    }

}

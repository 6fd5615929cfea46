package com.galrevo.app.guiatel.util

import com.galrevo.app.whatsgroup.firedb.Grupo

interface InterfaceItemLista {
    //devuelve true si seleccionó algún grupo, para habilitar o desabilitar el botón para compartir seleccionados
    //devuelve links para ir a compartir o no
    fun onGruposShare(activo: Boolean, links: String)
    /**
     * Called with the tapped group itself, separately from the share-selection callback.
     */
    fun onClickGrupo(grupo: Grupo)
}

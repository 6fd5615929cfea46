/*
 * Wires the toolbar's menu items to their actions when the object is constructed. The search box
 * and three items only send LocalBroadcastManager broadcasts for other components to act on.
 * Sharing, inviting, rating, contacting and click-to-chat start external activities directly. Each
 * external launch calls resolveActivity first and shows a Toast when no app can handle the intent.
 * The click-to-chat dialog and ultimoNumero use one default SharedPreferences key, so the last
 * number typed is filled in the next time the dialog opens.
 */
package com.galrevo.app.whatsgroup.ui

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.preference.PreferenceManager
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.view.MenuItemCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.text.InputType
import android.view.ContextThemeWrapper
import android.view.MenuItem
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import com.galrevo.app.whatsgroup.MainActivity
import com.galrevo.app.whatsgroup.R
import com.galrevo.app.whatsgroup.util.App
import com.galrevo.app.whatsgroup.util.MiBroadCast

/**
 * The toolbar is used only during init and is not kept. ctx is kept because the listeners and
 * helper methods run later, on each click.
 */
class EventosMenuToolbar(private val ctx: Context, toolbar: Toolbar) {

    init {

        // Each findItem result is assigned to a non-null MenuItem, so construction throws if the
        // menu lacks any of these ids or has not been inflated yet.
        val menu = toolbar.menu

        val share: MenuItem = menu.findItem(R.id.item_share_grupos)
         val dele: MenuItem = menu.findItem(R.id.item_del_grupos)
         val search: MenuItem = menu.findItem(R.id.item_buscar)
         val comp: MenuItem = menu.findItem(R.id.item_invitar)
         val rate: MenuItem = menu.findItem(R.id.item_puntuar_app)
         val dev: MenuItem = menu.findItem(R.id.item_dev_app)
         val clic: MenuItem = menu.findItem(R.id.item_clic_chat)
        val anul: MenuItem = menu.findItem(R.id.item_clic_del_anulados)
        val act: MenuItem = menu.findItem(R.id.item_clic_actual_cant)

        // The search item's action view is cast to the support SearchView; any other action view
        // class throws ClassCastException here.
        val sv = MenuItemCompat.getActionView(search) as SearchView

        sv.setOnQueryTextListener(object : SearchView.OnQueryTextListener {

            // Returning false leaves submit to the SearchView's default handling, because
            // filtering already happens on every keystroke in onQueryTextChange.
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            // Every change broadcasts the lowercased query, including clearing the box, so
            // receivers also get an empty string when the text is erased.
            override fun onQueryTextChange(newText: String): Boolean {

                val i = Intent()
                i.action =MiBroadCast.BROADCAST_ITEM_GRUPO_SEARCH
                val s = newText.toLowerCase()
                i.putExtra("GRUPOSEARCH",s)
                LocalBroadcastManager.getInstance(ctx).sendBroadcast(i)

                // Once the text is empty, the view collapses to its icon and the soft keyboard is
                // hidden. For example, deleting the last letter of "ab" first broadcasts "" and
                // then closes the search.
                if (newText.length == 0) {
                    sv.clearFocus()
                    sv.isIconified = true

                    val imm = ctx.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(sv.windowToken, 0)

                }

                return true
            }
        })


        share.setOnMenuItemClickListener(object : MenuItem.OnMenuItemClickListener {

            override fun onMenuItemClick(it: MenuItem): Boolean {

                val links = it.titleCondensed.toString()// titleCondensed => data links of groups

                compartirGrupos(links)

                return true
            }
        })

        // This item, anul and act carry no extras. They only broadcast an action, and the
        // receivers of each action decide what happens.
        dele.setOnMenuItemClickListener(object : MenuItem.OnMenuItemClickListener {

            override fun onMenuItemClick(it: MenuItem): Boolean {

                val i = Intent()
                i.action =MiBroadCast.BROADCAST_SELECT_GROUPS_DELET
                LocalBroadcastManager.getInstance(ctx).sendBroadcast(i)

                return true
            }
        })




        comp.setOnMenuItemClickListener(object :MenuItem.OnMenuItemClickListener{

            override fun onMenuItemClick(it: MenuItem): Boolean {

                invitarAmigos()

                return true
            }
        })

        rate.setOnMenuItemClickListener(object :MenuItem.OnMenuItemClickListener{

            override fun onMenuItemClick(it: MenuItem): Boolean {

                puntuarApp()

                return true
            }
        })

        dev.setOnMenuItemClickListener(object :MenuItem.OnMenuItemClickListener{

            override fun onMenuItemClick(it: MenuItem): Boolean {

                contactame()

                return true
            }
        })

        clic.setOnMenuItemClickListener(object :MenuItem.OnMenuItemClickListener{

            override fun onMenuItemClick(it: MenuItem): Boolean {

               clickForChat()

                return true
            }
        })

        anul.setOnMenuItemClickListener(object :MenuItem.OnMenuItemClickListener{

            override fun onMenuItemClick(it: MenuItem): Boolean {

                val i = Intent()
                i.action =MiBroadCast.BROADCAST_LIST_GROUPS_DELET
                LocalBroadcastManager.getInstance(ctx).sendBroadcast(i)


                return true
            }
        })

        act.setOnMenuItemClickListener(object :MenuItem.OnMenuItemClickListener{

            override fun onMenuItemClick(it: MenuItem): Boolean {

                val i = Intent()
                i.action =MiBroadCast.BROADCAST_ACTUALIZAR_CANTID
                LocalBroadcastManager.getInstance(ctx).sendBroadcast(i)

                return true
            }
        })

       }


    /**
     * Shows the ad through MainActivity before sharing, so ctx must be a MainActivity or the cast
     * throws ClassCastException. The chooser makes the user pick the target app every time.
     */
    private fun compartirGrupos(texto: String){

        (ctx as MainActivity).showPublicidad()

        Toast.makeText(ctx, "loading...", Toast.LENGTH_SHORT).show()


        val i = Intent()
        i.action = Intent.ACTION_SEND
        i.putExtra(Intent.EXTRA_TEXT, texto)
        i.type = "text/plain"

        // resolveActivity returns null when no installed app accepts a plain-text ACTION_SEND. In
        // that case the Toast replaces startActivity, which would otherwise throw
        // ActivityNotFoundException.
        if (i.resolveActivity(ctx.getPackageManager()) != null) {
            ctx.startActivity(
                Intent.createChooser(
                    i,
                    "Share WhatsGroups Links:"
                )
            )
        } else {
            Toast.makeText(ctx, "No hay aplicaciones compatibles", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Uses the same send-and-chooser flow as compartirGrupos, but the text is a fixed string
     * resource and there is no ad or loading Toast.
     */
    private fun invitarAmigos(){

        val texto = ctx.getString(R.string.msg_enlace_compartir)

        val i = Intent()
        i.action = Intent.ACTION_SEND
        i.putExtra(Intent.EXTRA_TEXT, texto)
        i.type = "text/plain"

        if (i.resolveActivity(ctx.getPackageManager()) != null) {
            ctx.startActivity(
                Intent.createChooser(
                    i,
                    "Compartir:"
                )
            )
        } else {
            Toast.makeText(ctx, "No hay aplicaciones compatibles", Toast.LENGTH_SHORT).show()
        }



    }

    private fun puntuarApp() {

        Toast.makeText(ctx, "Play Store...", Toast.LENGTH_SHORT).show()


        // The market scheme resolves only when a store app is installed. Unlike contactame, there
        // is no web fallback here.
        val i: Intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.galrevo.app.whatsgroup"))

        if (i.resolveActivity(ctx.getPackageManager()) != null) {
            ctx.startActivity(i)
        } else {
            Toast.makeText(ctx, "Error :(, Not found Play Store", Toast.LENGTH_SHORT).show()
        }

    }

    private fun contactame() {

        var i: Intent = Intent(Intent.ACTION_MAIN)

        // Targets WhatsApp's Conversation activity explicitly. The chat is passed as a jid built
        // from the number plus the WhatsApp user domain.
        i.setComponent(ComponentName("com.whatsapp", "com.whatsapp.Conversation"));

        val numero = "10000000000"
        val telefono = numero + "@s.whatsapp.net"



        i.putExtra("jid", telefono)

        // Open the chat in the WhatsApp app, or fall back to the web link
        if (i.resolveActivity(ctx.getPackageManager()) != null) {
            ctx.startActivity(i)
        } else {
            // The fallback uses the bare number, without the domain, as the phone query parameter
            // of the web link.
            i = Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=" + numero))
            if (i.resolveActivity(ctx.getPackageManager()) != null) {
                ctx.startActivity(i)
            } else {
                Toast.makeText(ctx, "No hay aplicacion compatible", Toast.LENGTH_SHORT).show()
            }
        }


    }

    private fun clickForChat() {

        // The themed wrapper styles only the dialog; the EditText is built from the plain ctx.
        val ctw: Context = ContextThemeWrapper(ctx, R.style.MiAlertTheme)

        val d = AlertDialog.Builder(ctw)
        d.setIcon(R.mipmap.ic_launcher)
        d.setTitle(ctx.getString(R.string.toolbar_click_para_chatear))
        d.setMessage(ctx.getString(R.string.msg_click_for_chat))

        val edit = EditText(ctx)


        val lp = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        edit.layoutParams = lp

        // Number input keeps the keyboard numeric. The field is filled in with the saved number
        // and the cursor is moved to its end, so the user can edit it or type more digits.
        edit.inputType = InputType.TYPE_CLASS_NUMBER
        edit.hint =ctx.getString(R.string.hint_number_chat)
        edit.setHintTextColor(Color.GRAY)
        edit.setTextColor(Color.BLACK)

        edit.setText(ultimoNumero())

        edit.setSelection(edit.text.length)
        edit.isFocusable = true

        d.setView(edit)

        d.setPositiveButton(ctx.getString(R.string.btn_abrir_chat)) { dialog, _ ->

            val num = edit.getText().toString()

                // Empty input only shows an error Toast; no intent is built and nothing is saved.
                if (num.length > 0) {

                    // Matching this exact value sets the app-wide App.admin flag instead of
                    // opening a chat, and this value is never saved as the last number.
                    if(num == "ADMIN_KEY_PLACEHOLDER"){ //key for Administration
                        App.admin = true
                        Toast.makeText(ctx, "Admin", Toast.LENGTH_SHORT).show()

                    } else {
                        var i: Intent =Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=" + num))
                        // The number is saved before the resolve check, so it is remembered even
                        // when no app can open the link.
                        ultimoNumero(num)
                        if (i.resolveActivity(ctx.getPackageManager()) != null) {
                            ctx.startActivity(i)
                        } else {
                            Toast.makeText(ctx, "No hay aplicacion compatible", Toast.LENGTH_SHORT).show()
                        }
                    }


                }else {
                    Toast.makeText(ctx, "Empty Error", Toast.LENGTH_SHORT).show()
                }

        }
        d.create().show()
    }


    // With no number, returns the saved one; otherwise saves the number and returns ""
    private fun ultimoNumero(num: String? =null):String{

        var numeroguardado = ""
        val pref = PreferenceManager.getDefaultSharedPreferences(ctx)
        // Reads and writes use the same NUMERO_FOR_CHAT key, so a number saved by the positive
        // button is filled in the next time clickForChat runs. apply() writes in the background
        // without blocking the click.
        if (num == null){
            // The default "" means the field starts empty until a number has been saved once.
            numeroguardado = pref.getString("NUMERO_FOR_CHAT","")!!
        }else pref.edit().putString("NUMERO_FOR_CHAT",num).apply()

        return numeroguardado
    }
}

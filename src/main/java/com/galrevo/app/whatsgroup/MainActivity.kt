/*
 * MainActivity shows lists of groups by category inside a navigation drawer, swapping fragments in
 * one container. Most setup is delayed. After 300 ms it inflates the main content into the drawer,
 * registers a local broadcast receiver, wires the toolbar and swipe-to-refresh, and loads the
 * first group list. After another 500 ms it adds the navigation view and fills its menu with
 * category counts from the database. The group list fragment is always added with the tag
 * "grupos", and the publish, settings and detail screens look it up by that tag in order to hide
 * it. The toolbar menu switches between a search mode and a share/delete mode through
 * onGruposShare and onBackPressed.
 */
package com.galrevo.app.whatsgroup

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.NavigationView
import android.support.v4.app.Fragment
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.view.GravityCompat
import android.support.v4.view.MenuItemCompat
import android.support.v4.widget.DrawerLayout
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import com.google.android.gms.ads.AdView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.messaging.FirebaseMessaging
import com.galrevo.app.guiatel.util.InterfaceItemLista
import com.galrevo.app.whatsgroup.firedb.Grupo
import com.galrevo.app.whatsgroup.firedb.Serv_categorias
import com.galrevo.app.whatsgroup.firedb.Serv_categorias.ICategorias
import com.galrevo.app.whatsgroup.fragmentos.AjustesFragment
import com.galrevo.app.whatsgroup.fragmentos.DetalleFragment
import com.galrevo.app.whatsgroup.fragmentos.GruposFragment
import com.galrevo.app.whatsgroup.fragmentos.PublicarFragment
import com.galrevo.app.whatsgroup.ui.EventosMenuToolbar
import com.galrevo.app.whatsgroup.util.App.Companion.SCREEN_SIZE
import com.galrevo.app.whatsgroup.util.App.Companion.admin
import com.galrevo.app.whatsgroup.util.App.Companion.block_intersticial
import com.galrevo.app.whatsgroup.util.LocaleHelper
import com.galrevo.app.whatsgroup.util.MiAdaptadorGrupos
import com.galrevo.app.whatsgroup.util.MiBroadCast
import com.galrevo.app.whatsgroup.util.MiBroadCast.Companion.BROADCAST_ACTUALIZAR_CANTID
import com.galrevo.app.whatsgroup.util.MiBroadCast.Companion.BROADCAST_ITEM_GRUPO_DELETE
import com.galrevo.app.whatsgroup.util.MiBroadCast.Companion.BROADCAST_ITEM_GRUPO_SEARCH
import com.galrevo.app.whatsgroup.util.MiBroadCast.Companion.BROADCAST_ITEM_GRUPO_UPDATE
import com.galrevo.app.whatsgroup.util.MiBroadCast.Companion.BROADCAST_LIST_GROUPS_DELET
import com.galrevo.app.whatsgroup.util.MiBroadCast.Companion.BROADCAST_SELECT_GROUPS_DELET
import com.galrevo.app.whatsgroup.util.MiBroadCast.Companion.BROADCAST_SHARE_GROUPS_CLEAR
import com.galrevo.app.whatsgroup.util.Publicidad
import java.util.Date

/**
 * Implements InterfaceItemLista, so the list calls onClickGrupo when a group is tapped and
 * onGruposShare when share mode is toggled.
 */
class MainActivity : AppCompatActivity(), InterfaceItemLista{
    /**
     * These views are assigned only in the delayed setup. The lateinit ones throw
     * UninitializedPropertyAccessException if they are read before that.
     */
    var toolbar : Toolbar? = null
    lateinit var drawer : DrawerLayout
    lateinit var fab_publicar : FloatingActionButton
    lateinit var publicidad : AdView
    lateinit var nav_view : NavigationView
    /**
     * Holds the drawer item the user picked until the drawer has closed. onDrawerClosed loads that
     * category and then resets this to null.
     */
    var menu : MenuItem? = null
    var ad: MiAdaptadorGrupos? = null
    /**
     * Two back presses at the root must fall within INTERVALO ms to exit. For example, a press at
     * tiempo 10000 followed by one at 11500 finishes, because 12000 > 11500; a second press at
     * 12500 only shows the toast again.
     */
    val INTERVALO = 2000
    var tiempo : Long = 0
    var receiver : MiBroadCast?=null
    var publi : Publicidad?=null
    var swipe_main : SwipeRefreshLayout? = null
    var clicks_lateral = 0
    // Runs the delayed setup steps, so that onDestroy can drop the ones still pending.
    val espera = Handler(Looper.getMainLooper())

    /**
     * Wraps the base context through LocaleHelper before any resource of this activity is
     * resolved.
     */
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase))
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        val pref = PreferenceManager.getDefaultSharedPreferences(this)
        // A stored "TEMA_APP" of "0" (also the default) selects AppTheme, and any other value
        // selects AppTheme2. setTheme runs before setContentView so the inflated views pick up the
        // theme.
        if(pref.getString("TEMA_APP","0")=="0"){
            setTheme(R.style.AppTheme)
        }else{
            setTheme(R.style.AppTheme2)
        }
        setContentView(R.layout.activity_main)
        super.onCreate(savedInstanceState)
        // Subscribes to the "NUEVOS_GRUPOS" messaging topic on every creation.
        FirebaseMessaging.getInstance().subscribeToTopic("NUEVOS_GRUPOS")


        // Starts with an empty adapter; cargarFragmentoGrupos clears its lists whenever a category
        // is loaded.
        ad = MiAdaptadorGrupos(this, arrayListOf(),"")
        // Everything that needs the full layout runs 300 ms later on the main looper. Until then
        // toolbar, drawer, receiver and swipe_main are unset.
        espera.postDelayed(object :Runnable{
            override fun run() {
                // The screen size is read before any row is laid out to it.
                val wm = getApplicationContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val display = wm.getDefaultDisplay()
                display.getSize(SCREEN_SIZE)
                val filter = IntentFilter()
                filter.addAction(BROADCAST_ITEM_GRUPO_UPDATE)
                filter.addAction(BROADCAST_ITEM_GRUPO_DELETE)
                filter.addAction(BROADCAST_ITEM_GRUPO_SEARCH)
                filter.addAction(BROADCAST_LIST_GROUPS_DELET)
                filter.addAction(BROADCAST_ACTUALIZAR_CANTID)
                filter.addAction(BROADCAST_SHARE_GROUPS_CLEAR)
                filter.addAction(BROADCAST_SELECT_GROUPS_DELET)

                // The receiver's fragmento target is assigned later, by cargarFragmentoGrupos.
                receiver = MiBroadCast(this@MainActivity)
                // The filter covers all seven actions above, including the share-clear action that
                // onBackPressed sends.
                LocalBroadcastManager.getInstance(this@MainActivity.baseContext).registerReceiver(receiver!!, filter);

                drawer = findViewById(R.id.drawer)
                val contenido = LayoutInflater.from(this@MainActivity).inflate(R.layout.activity_main_contenido,drawer ,false)
                // Replaces the drawer's placeholder children with the main content. The navigation
                // view is added later as a second child.
                drawer.removeAllViews()
                drawer.addView(contenido)
                toolbar  = findViewById(R.id.toolbar)

                publicidad  = findViewById(R.id.publicidad)
                fab_publicar  = findViewById(R.id.fab_publicar)
                swipe_main  = findViewById(R.id.swipe_main)

                // The pull distance is 256 dp converted to pixels; for example, a density of 2.0
                // gives 512 px.
                val d = resources.displayMetrics.density
                val off = (256 * d).toInt()
                swipe_main!!.setDistanceToTriggerSync(off)
                // Shows the refresh spinner while the first list loads.
                swipe(true)
                escucharSwipe()
                setSupportActionBar(toolbar)
                val toggle = ActionBarDrawerToggle(this@MainActivity,
                        drawer,
                        toolbar,
                        R.string.app_name,
                        R.string.app_name
                )
                drawer.addDrawerListener(toggle)
                toggle.syncState()
                publi = Publicidad(this@MainActivity, publicidad)

                // The first category shown is "bolivia", with no drawer item behind it.
                cargarFragmentoGrupos("bolivia",null)

                espera.postDelayed(object : Runnable{
                    override fun run() {
                        // VIDEO_INTERSTICIAL stores a time in milliseconds. While that time is
                        // still ahead of now, block_intersticial is true and showPublicidad shows
                        // no interstitial.
                        val video_visto_tiempo = pref.getLong("VIDEO_INTERSTICIAL", 0L)
                        val date = Date().time
                        block_intersticial = video_visto_tiempo > date
                        // nav_view must be inflated and found before cargarMenuLateral, which
                        // fills its menu and header.
                        val nav = LayoutInflater.from(this@MainActivity).inflate(R.layout.activity_main_navview,drawer ,false)
                        drawer.addView(nav)
                        nav_view = findViewById(R.id.nav_view)
                        cargarMenuLateral()
                    }
                }, 500)
            }
        }, 300)


    }

    override fun onBackPressed() {
        // Before the delayed setup there is no toolbar, menu or drawer yet, and back goes on to the
        // exit rule.
        val sv = toolbar?.menu?.findItem(R.id.item_buscar)?.let { MenuItemCompat.getActionView(it) as SearchView }
        val sh = toolbar?.menu?.findItem(R.id.item_share_grupos)
        // Checks go in this order: share mode, open search, left drawer, right drawer, back stack,
        // then exit. Leaving share mode broadcasts the clear action and restores the search item.
        if (sh?.isVisible == true){
            val search = toolbar!!.menu.findItem(R.id.item_buscar)
            val dele = toolbar!!.menu.findItem(R.id.item_del_grupos)
            val i = Intent()
            i.action = BROADCAST_SHARE_GROUPS_CLEAR
            LocalBroadcastManager.getInstance(this).sendBroadcast(i)
            search.isVisible = true
            sh.isVisible= false
            dele.setVisible(false)
        } else if (sv?.isIconified == false) {
            sv.isIconified = true
        } else if (::drawer.isInitialized && drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        }else if (::drawer.isInitialized && drawer.isDrawerOpen(GravityCompat.END)) {
            drawer.closeDrawer(GravityCompat.END)
        }
        else if (supportFragmentManager.getBackStackEntryCount() != 0) {
            super.onBackPressed()
            swipeEnable(true)
        }  else {
            if (tiempo + INTERVALO > System.currentTimeMillis()) {
                finish()
                super.onBackPressed();
            } else {
                Toast.makeText(this, getString(R.string.msg_salir), Toast.LENGTH_SHORT).show()
            }
            tiempo = System.currentTimeMillis()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.toolbar_main, menu)
        // The toolbar is already the support action bar when the menu is created, so it is set
        // here.
        EventosMenuToolbar(this, toolbar!!)
        return true
    }

    override fun onDestroy() {
        // Clears the shared admin flag when this activity is destroyed.
        admin = false
        // Within the first 300 ms the receiver is not registered yet, and the pending setup is
        // dropped so it never registers one on this activity.
        espera.removeCallbacksAndMessages(null)
        receiver?.let { LocalBroadcastManager.getInstance(baseContext).unregisterReceiver(it) }
        super.onDestroy()
    }

    /**
     * Fetches the per-category counts, writes the total and the app version into the drawer
     * header, and builds one checkable menu item per category. It also installs the publish
     * button, drawer selection and drawer close handlers.
     */
    internal fun cargarMenuLateral() {
        Serv_categorias.getCategorias(object : ICategorias {
            override fun onDataChange(categorias: DataSnapshot) {
                if(applicationContext!=null){
                    val appcates = resources.getStringArray(R.array.CATEGORIAS_GRUPOS_APP)
                    val catesdb = resources.getStringArray(R.array.CATEGORIAS_GRUPOS_DB)

                    val mapa = HashMap<String, Long>()
                    var total = 0L
                    // Each child is a category key with a Long count. The counts are summed into
                    // total, and a null count throws at !!.
                    categorias.children.forEach {
                        val cant = it.getValue(Long::class.java)
                        total += cant!!
                        mapa.put(it.key, cant)

                    }
                    try {
                        nav_view.getHeaderView(0).findViewById<TextView>(R.id.drawer_nombre_tipo)
                                .setText(getString(R.string.msg_total) + total)
                        val pk = packageManager.getPackageInfo(packageName, 0).versionName
                        nav_view.getHeaderView(0).findViewById<TextView>(R.id.drawer_version_app)
                                .setText(pk)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }


                    // Item ids and order are the index in CATEGORIAS_GRUPOS_DB, labelled from
                    // CATEGORIAS_GRUPOS_APP at the same index. For example, a key with count 12
                    // shows as "label 12", and a key missing from mapa shows "null".
                    // titleCondensed keeps the database key for cargarFragmentoGrupos.
                    catesdb.withIndex().forEach { (i, value) ->
                        nav_view.menu.add(0,i,i, appcates[i] +" "+ mapa.get(value) ).setIcon(R.drawable.ic_action_group)
                                .setTitleCondensed(value).isCheckable = true
                    }
                    // Id 26 with condensed title "Ajustes" sends cargarFragmentoGrupos to its
                    // settings branch.
                    nav_view.menu.add(0,26,26, "Settings").setIcon(R.drawable.ic_action_group)
                            .setTitleCondensed("Ajustes").isCheckable = true
                    nav_view.menu.getItem(0).isChecked = true
                    // The publish button hides the group list and adds PublicarFragment on the
                    // back stack. popBackStack first removes any screen already stacked, so only
                    // one sits over the list.
                    fab_publicar.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(it: View) {
                            swipeEnable(false)
                            val fragmento_grupos = supportFragmentManager.findFragmentByTag("grupos")
                            fab_publicar.visibility = View.GONE
                            supportFragmentManager.popBackStack()
                            supportFragmentManager.beginTransaction()
                                    .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                                    .hide(fragmento_grupos)
                                    .add(R.id.contenedor_del_main, PublicarFragment()).
                                            addToBackStack("publicar")
                                    .commit()
                        }
                    })
                    nav_view.setNavigationItemSelectedListener(object : NavigationView.OnNavigationItemSelectedListener {
                        override fun onNavigationItemSelected(it: MenuItem): Boolean {
                            drawer.closeDrawers()
                            // Collapses the search view before the category change.
                            val sv = MenuItemCompat.getActionView(toolbar!!.menu.findItem(R.id.item_buscar)) as SearchView
                            sv.isIconified = true
                            menu = it
                            return true
                        }
                    })
                    // The fragment swap waits until the drawer has fully closed, using the item
                    // stored in menu.
                    drawer.addDrawerListener(object : DrawerLayout.DrawerListener {
                        override fun onDrawerStateChanged(newState: Int) {}
                        override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}
                        override fun onDrawerOpened(drawerView: View) {}
                        override fun onDrawerClosed(drawerView: View) {
                            if (menu != null) {
                                swipe(true)
                                cargarFragmentoGrupos(menu!!.titleCondensed.toString(),menu!!)
                                // The subtitle shows the item title, which includes its count.
                                toolbar!!.subtitle = menu?.title!!
                                menu = null
                            }
                        }
                    })
                }
            }
        })
    }


    internal fun cargarFragmentoGrupos(categoria: String, item:MenuItem?) {
        // "Ajustes" hides the tagged list and stacks AjustesFragment over it, with pull-to-refresh
        // disabled.
        if(categoria=="Ajustes"){
            swipeEnable(false)
            val fragmento_grupos = supportFragmentManager.findFragmentByTag("grupos")
            supportFragmentManager.popBackStack()
            supportFragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                    .hide(fragmento_grupos)
                    .add(R.id.contenedor_del_main, AjustesFragment()).
                            addToBackStack("ajustes")
                    .commit()
        }else{
            // Clears the adapter's lists and leaves share mode, so the toolbar shows search again.
            ad?.listas?.clear()
            onGruposShare(false,"")
            println("creando fragmento grupos")
            val fm = GruposFragment()
            val b = Bundle()
            b.putString("categoria", categoria)
            fm.arguments = b
            // Pops any stacked screen, then replaces the container with a new list tagged "grupos"
            // that is keyed by the category argument.
            supportFragmentManager.popBackStack()
            supportFragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_left)
                    .replace(R.id.contenedor_del_main, fm, "grupos")
                    .commit()
            // Broadcasts handled by the receiver now reach the new list fragment.
            receiver?.fragmento = fm
        }
    }

    /**
     * Disables refresh, may queue an interstitial, and stacks DetalleFragment with the group over
     * the hidden list.
     */
    override fun onClickGrupo(grupo: Grupo) {
        swipeEnable(false)
        showPublicidad()
        val args = Bundle()
        args.putParcelable("GRUPO", grupo)
        val fm = DetalleFragment()
        fm.arguments = args
        val fragmento_grupos = supportFragmentManager.findFragmentByTag("grupos")

        // The transaction is committed 150 ms later on the main looper.
        Handler(Looper.getMainLooper()).postDelayed(object :Runnable{
            override fun run() {
                supportFragmentManager.popBackStack()
                supportFragmentManager.beginTransaction()
                        .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_right)
                        .hide(fragmento_grupos)
                        .add(R.id.contenedor_del_main, fm)
                        .addToBackStack("detalle")
                        .commit()
            }
        },150)
    }

    /**
     * With activo true, search is hidden, share is shown, and delete is shown only for admin. The
     * links plus the share message are stored in the share item's titleCondensed; with activo
     * false, search mode is restored.
     */
    override fun onGruposShare(activo: Boolean, links: String) {
        val menu = toolbar!!.menu
        val search = menu.findItem(R.id.item_buscar)
        val sh = menu.findItem(R.id.item_share_grupos)
        val dele = menu.findItem(R.id.item_del_grupos)
        if (activo){
            search?.isVisible = false
            sh?.isVisible = true
            if (admin) dele?.setVisible(true)
            sh?.titleCondensed = links + getString(R.string.msg_enlace_compartir)
        }else{
            search?.isVisible = true
            sh?.isVisible = false
            dele?.setVisible(false)
        }
    }

    /**
     * The interstitial is shown 800 ms later, and only when the user is not admin and not blocked
     * by the video time.
     */
    fun showPublicidad(){
        if(!admin && !block_intersticial) {
            Handler(Looper.getMainLooper()).postDelayed(object : Runnable{
            override fun run() {
                publi!!.mostrarIntersticial()
            }
        },800)}
    }

    /**
     * swipe(true) enables the layout and starts the spinner. swipe(false) only stops the spinner
     * and leaves the enabled state as it is.
     */
    fun swipe(refres: Boolean) {
        Handler(Looper.getMainLooper()).post(object : Runnable{
            override fun run() {
                if(refres) {
                    swipe_main?.isEnabled = true
                    swipe_main?.isRefreshing = true
                } else swipe_main?.isRefreshing = false
            }
        })
    }

    /**
     * Sets the enabled state and always stops the spinner. Both changes are posted to the main
     * looper.
     */
    fun swipeEnable(dis: Boolean) {
        Handler(Looper.getMainLooper()).post(object : Runnable{
            override fun run() {
                swipe_main?.isEnabled = dis
                swipe_main?.isRefreshing = false
            }
        })
    }

    /**
     * A pull asks the fragment tagged "grupos" to reload its groups; if no such fragment exists,
     * nothing happens.
     */
    fun escucharSwipe() {
        swipe_main?.setOnRefreshListener { val fragmento_grupos : Fragment? = supportFragmentManager.findFragmentByTag("grupos")
                if(fragmento_grupos!=null) (fragmento_grupos as GruposFragment).cargarGrupos()
        }
    }
}

/*
 * A list-row view that draws a group's icon and two blocks of text by hand, with no child views.
 * Each constructor sets the pixel sizes and then calls init, which sets a blank icon, the touch
 * background and both paints. setGrupo must run before the first measure or draw: it builds the
 * title and description layouts and starts a Glide load whose callback swaps in the real icon.
 * onMeasure sizes the row from those layouts, and onDraw paints the icon and then the shifted
 * text.
 */
package com.galrevo.app.whatsgroup.util

import android.annotation.TargetApi
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.signature.ObjectKey
import com.galrevo.app.whatsgroup.R
import com.galrevo.app.whatsgroup.firedb.Grupo

import kotlin.math.max
import kotlin.math.min

class ViewItemGrupo : View {
    /**
     * Side of the square icon in pixels; at density 2 it is 112 px.
     */
    private val iconSize: Int
    private val iconMargin: Int
    private val verticalPadding: Int
    private var iconDrawable: Drawable? = null
    private var titlePaint: TextPaint? = null
    private var descriptionPaint: TextPaint? = null
    private var titleLayout: StaticLayout? = null
    private var descriptionLayout: StaticLayout? = null
    /**
     * Kept so the next setGrupo call can cancel this load.
     */
    private var iconTarget: SimpleTarget<Drawable?>? = null

    /**
     * The sizes are set before init because init uses them for the placeholder's bounds.
     */
    constructor(context: Context) : super(context) {
        iconSize = dp(56f).toInt()
        iconMargin = dp(8f).toInt()
        verticalPadding = dp(8f).toInt()
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        iconSize = dp(56f).toInt()
        iconMargin = dp(8f).toInt()
        verticalPadding = dp(8f).toInt()
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        iconSize = dp(56f).toInt()
        iconMargin = dp(8f).toInt()
        verticalPadding = dp(8f).toInt()
        init()
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        iconSize = dp(56f).toInt()
        iconMargin = dp(8f).toInt()
        verticalPadding = dp(8f).toInt()
        init()
    }

    /**
     * Requires setGrupo or init to have run so both layouts exist; before setGrupo the layouts are
     * null and this throws.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // The extra 18dp is empty space below the text.
        val total = titleLayout!!.height + descriptionLayout!!.height + dp(18f).toInt()
        // Worked example at density 2 with a 112 px icon: height = 32 + max(112, title +
        // description + 36), so short text still gives a 144 px row.
        val height = verticalPadding * 2 + max(iconDrawable!!.bounds.height(), total)
        setMeasuredDimension(width, height)
    }

    override fun onDraw(canvas: Canvas) {
        iconDrawable!!.draw(canvas)
        canvas.save()
        // The text starts right of the icon column, for example at 112 + 32 = 144 px. It also
        // moves down by the padding, and the description is placed directly under the title.
        canvas.translate((iconSize + iconMargin * 2).toFloat(), verticalPadding.toFloat())
        titleLayout!!.draw(canvas)
        canvas.translate(0f, titleLayout!!.height.toFloat())
        descriptionLayout!!.draw(canvas)
        canvas.restore()
    }

    override fun verifyDrawable(drawable: Drawable): Boolean {
        // Without this match, invalidateDrawable from the Glide callback would not redraw the
        // icon.
        return iconDrawable === drawable || super.verifyDrawable(drawable)
    }

    fun setGrupo(g: Grupo) {
        // A transparent placeholder replaces the previous group's icon until the new image
        // arrives.
        iconDrawable = ColorDrawable(0)
        iconDrawable!!.setBounds(iconMargin, iconMargin, iconMargin + iconSize,
            iconMargin + iconSize)
        // This writes the placeholder into the caller's Grupo, so it also becomes the signature
        // key below.
        if(g.actualizado==""){
            g.actualizado="--/--/-- HH:mm"
        }
        // Groups whose description starts with "telegram" are labelled as Telegram groups
        val texto: String =if(g.descripcion.substring(0, min(10, g.descripcion.length)).lowercase().contains("telegram")) {
             g.fecha+" - "+g.actualizado+"\nTelegram: "+g.pais
        }else{
            g.fecha+" - "+g.actualizado+"\n"+g.pais
        }

        // A selected group gets a red description; otherwise the default blue from init is
        // restored.
        if (g.seleccionado) {
            descriptionPaint!!.color =Color.RED
        } else {
            descriptionPaint!!.color =0xFF01579B.toInt()
        }

        // Width reserved for the icon column; on a 1080 px screen at density 2, each layout gets
        // 1080 - 160 = 920 px.
        val siz = iconSize + iconMargin * 3
        // The title is cut with an ellipsis to fit that width, so it takes one line; the
        // description can wrap.
        val textD = TextUtils.ellipsize(g.titulo, titlePaint,
                 (App.SCREEN_SIZE.x - siz).toFloat(),
                TextUtils.TruncateAt.END)
        titleLayout = StaticLayout(textD,
            titlePaint,
            App.SCREEN_SIZE.x - siz,
            Layout.Alignment.ALIGN_NORMAL,
            1.0f,
            1.0f,
            true)
        descriptionLayout = StaticLayout(texto,
            descriptionPaint,
            App.SCREEN_SIZE.x - siz,
            Layout.Alignment.ALIGN_NORMAL,
            1.0f,
            1.0f,
            true)

        // All groups without a date share the same placeholder key.
        App.reques.signature(ObjectKey(g.actualizado))
        // A recycled view drops the load started for its previous group, whose image would land
        // over this one.
        iconTarget?.let { Glide.with(context).clear(it) }
        iconTarget = Glide.with(context)
            .load(g.img)
            .apply(App.reques)
            .into(object : SimpleTarget<Drawable?>() {
                override fun onResourceReady(
                    resource: Drawable,
                    transition: Transition<in Drawable?>?,
                ) {
                    iconDrawable = resource
                    // The bounds are set again because the loaded drawable's own bounds do not
                    // match the icon square.
                    iconDrawable!!.setBounds(
                        iconMargin,
                        iconMargin,
                        iconMargin + iconSize,
                        iconMargin + iconSize
                    )
                    invalidateDrawable(iconDrawable!!)
                }
            })
        // The text heights can change, so the row is measured again as well as redrawn.
        requestLayout()
        invalidate()
    }

    private fun init() {
        iconDrawable = ColorDrawable(0)
        iconDrawable!!.setBounds(iconMargin, iconMargin, iconMargin + iconSize,
            iconMargin + iconSize)
        isClickable = true
        isFocusable = true
        // The theme's selectable background gives the clickable row its pressed feedback.
        val attrs = intArrayOf(android.R.attr.selectableItemBackground)
        val ta = context.obtainStyledAttributes(attrs)
        val drawableFromTheme = ta.getDrawable(0)
        ta.recycle()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            background = drawableFromTheme
        } else {
            setBackgroundDrawable(drawableFromTheme)
        }
        titlePaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
        titlePaint!!.textSize = sp(18f)

        // Theme "1" uses a black title; any other theme uses the colorTextPrimary resource.
        if (App.id_tema == "1") {
            titlePaint!!.color = Color.BLACK
        } else {
            titlePaint!!.color = context.resources.getColor(R.color.colorTextPrimary)
        }

        descriptionPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
        descriptionPaint!!.color = 0xFF01579B.toInt()
        descriptionPaint!!.textSize = sp(15f)
    }

    /**
     * Unlike dp, sp also scales with the user's font-size setting.
     */
    private fun sp(sp: Float): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, resources.displayMetrics)
    }

    private fun dp(dp: Float): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            dp,
            resources.displayMetrics)
    }
}

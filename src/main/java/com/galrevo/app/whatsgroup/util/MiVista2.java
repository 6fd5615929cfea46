package com.galrevo.app.whatsgroup.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.BoringLayout;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.galrevo.app.whatsgroup.R;
import com.galrevo.app.whatsgroup.firedb.Grupo;

/**
 * Draws a group's detail sheet on one canvas: five stacked text blocks with a tinted icon beside
 * each. setGrupo must run before measuring or drawing, because every layout and icon is created
 * there.
 */
public class MiVista2 extends View  {


    private StaticLayout descriptionLayout,estadisticasLayout;
    private BoringLayout titleLayout,updateLayout,estadisticasTituloLayout,paisLayout, fechaLayout, fechaTituloLayout, updateTituloLayout,paisTituloLayout;
    private Drawable iconDrawable, iconDrawable2, iconDrawable3, iconDrawable4, iconDrawable5;
    private TextPaint titlePaint;
    private TextPaint descriptionPaint;

    /**
     * Converted once per instance from the current display density, e.g. 26dp at density 2 gives
     * 52 px.
     */
    private final int iconSize = (int) dp(26);
    private final int iconMargin = (int) dp(16);
    private final int verticalPadding = (int) dp(4);
    private final int verticalMargimView = (int) dp(8);
    private final int marginView = (int) dp(40);



    public MiVista2(Context context) {
        super(context);
        init();
    }

    public MiVista2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MiVista2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MiVista2(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //primero se mide la altura teniendo en cuenta la altura de todas las vistas internas
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        // Each block adds its value layout and its title layout. Keep this sum in step with the
        // translate steps in onDraw, or the bottom text gets clipped.
        height += titleLayout.getHeight() + descriptionLayout.getHeight();
        height += paisLayout.getHeight() + paisTituloLayout.getHeight();
        height += fechaLayout.getHeight() + fechaTituloLayout.getHeight();
        height += updateLayout.getHeight() + updateTituloLayout.getHeight();
        height += estadisticasLayout.getHeight() + estadisticasTituloLayout.getHeight();

        // Four large gaps separate the five blocks, matching the four marginView translations in
        // onDraw.
        height += marginView * 4;

        // Six small gaps are reserved. onDraw only translates by five, so the last one is spare
        // room at the bottom.
        height += verticalMargimView * 6;




        //se selecciona el ancho y alto de la vista personalizada
        setMeasuredDimension(width, height);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        //pintara las vistas internas
        //primero las imagenes
        iconDrawable.draw(canvas);
        // Icons use absolute bounds fixed in setGrupo, so they are drawn before the canvas is
        // translated.
        iconDrawable2.draw(canvas);
        iconDrawable3.draw(canvas);
        iconDrawable4.draw(canvas);
        iconDrawable5.draw(canvas);

        //Despues el texto
        canvas.save();
        // This shift must equal textXOffset in setGrupo, which the layouts' wrap width is based on.
        // Otherwise text runs past the right edge.
        canvas.translate(iconMargin * 3 + iconSize, verticalPadding);

        //se dibuja la descripcion del grupo
        descriptionLayout.draw(canvas);

        //se traslada la posicio para evitar los estados de guardar y restaurar
        canvas.translate(0, descriptionLayout.getHeight() + verticalMargimView);

        //se dibuja el titulo de la descripcion
        titleLayout.draw(canvas);

        //se traslada la posicio para evitar los estados de guardar y restaurar
        canvas.translate(0, titleLayout.getHeight() + marginView);

        paisLayout.draw(canvas);

        canvas.translate(0, paisLayout.getHeight() + verticalMargimView);

        paisTituloLayout.draw(canvas);

        //se traslada la posicio para evitar los estados de guardar y restaurar
        canvas.translate(0, paisTituloLayout.getHeight() + marginView);

        fechaLayout.draw(canvas);

        canvas.translate(0, fechaLayout.getHeight() + verticalMargimView);

        fechaTituloLayout.draw(canvas);

        //se traslada la posicio para evitar los estados de guardar y restaurar
        canvas.translate(0, fechaTituloLayout.getHeight() + marginView);

        updateLayout.draw(canvas);

        canvas.translate(0, updateLayout.getHeight() + verticalMargimView);

        updateTituloLayout.draw(canvas);

        //se traslada la posicio para evitar los estados de guardar y restaurar
        canvas.translate(0, updateTituloLayout.getHeight() + marginView);

        estadisticasLayout.draw(canvas);

        canvas.translate(0, estadisticasLayout.getHeight() + verticalMargimView);

        estadisticasTituloLayout.draw(canvas);



        //se restaura la posición original en la que estaba
        canvas.restore();
    }

    @Override
    protected boolean verifyDrawable(Drawable drawable) {
        // Only the first icon is reported as this view's drawable.
        return (iconDrawable == drawable) || super.verifyDrawable(drawable);
    }


    /**
     * Rebuilds every text layout and icon position from the group, then asks for a new measure and
     * redraw, since the height depends on the text.
     */
    public void setGrupo(Grupo mGroup) {
        // Text starts after three icon margins plus one icon. At density 2 that is 32*3 + 52 = 148
        // px, so a 1080 px screen leaves 932 px of wrap width.
        int textXOffset = iconMargin * 3 + iconSize;

        //primero se se crea el layout del titulo de la descripcion
        titleLayout = new BoringLayout(getContext().getResources().getString(R.string.txt_descripcion),
                titlePaint,
                App.Companion.getSCREEN_SIZE().x - textXOffset,
                Layout.Alignment.ALIGN_NORMAL,
                1f,
                1f,
                BoringLayout.isBoring("", titlePaint),
                true);

        //despues se crea el layout de la descripcion del grupo
        descriptionLayout = new StaticLayout(mGroup.getDescripcion(),
                descriptionPaint,
                App.Companion.getSCREEN_SIZE().x - textXOffset,
                Layout.Alignment.ALIGN_NORMAL,
                1f,
                1f,
                true);

        //se crea el layout del pais
        paisLayout = new BoringLayout(mGroup.getPais(),
                descriptionPaint,
                App.Companion.getSCREEN_SIZE().x - textXOffset,
                Layout.Alignment.ALIGN_NORMAL,
                1f,
                1f,
                BoringLayout.isBoring("", titlePaint),
                true);

        //se crea el layout del titulo del pais
        paisTituloLayout = new BoringLayout(getContext().getResources().getString(R.string.txt_pais),
                titlePaint,
                App.Companion.getSCREEN_SIZE().x - textXOffset,
                Layout.Alignment.ALIGN_NORMAL,
                1f,
                1f,
                BoringLayout.isBoring("", titlePaint),
                true);

        //se crea el layout de la fecha de publicacion
        fechaLayout = new BoringLayout(mGroup.getFecha(),
                descriptionPaint,
                App.Companion.getSCREEN_SIZE().x - textXOffset,
                Layout.Alignment.ALIGN_NORMAL,
                1f,
                1f,
                BoringLayout.isBoring("", titlePaint),
                true);

        //se crea el layout del titulo de la fecha de publicacion
        fechaTituloLayout = new BoringLayout(getContext().getResources().getString(R.string.txt_f_publicacion),
                titlePaint,
                App.Companion.getSCREEN_SIZE().x - textXOffset,
                Layout.Alignment.ALIGN_NORMAL,
                1f,
                1f,
                BoringLayout.isBoring("", titlePaint),
                true);


        //se crea el layout de la fecha de actualizacion
        updateLayout = new BoringLayout(mGroup.getActualizado(),
                descriptionPaint,
                App.Companion.getSCREEN_SIZE().x - textXOffset,
                Layout.Alignment.ALIGN_NORMAL,
                1f,
                1f,
                BoringLayout.isBoring("", titlePaint),
                true);


        //se crea el layout del titulo de la fecha de actualizacion
        updateTituloLayout = new BoringLayout(getContext().getResources().getString(R.string.txt_f_actualizado),
                titlePaint,
                App.Companion.getSCREEN_SIZE().x - textXOffset,
                Layout.Alignment.ALIGN_NORMAL,
                1f,
                1f,
                BoringLayout.isBoring("", titlePaint),
                true);





        //se crea el layout de las estadisticas, vacio hasta que lleguen los datos
        estadisticasLayout = new StaticLayout("",
                descriptionPaint,
                App.Companion.getSCREEN_SIZE().x - textXOffset,
                Layout.Alignment.ALIGN_NORMAL,
                1f,
                1f,
                true);


        //se crea el layout del titulo de las estadisticas
        estadisticasTituloLayout = new BoringLayout(getContext().getResources().getString(R.string.txt_estadisticas),
                titlePaint,
                App.Companion.getSCREEN_SIZE().x - textXOffset,
                Layout.Alignment.ALIGN_NORMAL,
                1f,
                1f,
                BoringLayout.isBoring("", titlePaint),
                true);



        //ahora obtener el tamaño para centrar los iconos verticalmente
        int tamvista1 = titleLayout.getHeight() + descriptionLayout.getHeight();
        // The first block's height includes top and bottom padding, so its icon centres on the
        // padded block.
        tamvista1 += verticalPadding * 2;

        int tamvista2 = paisLayout.getHeight() + paisTituloLayout.getHeight();

        tamvista2 += verticalMargimView;

        int tamvista3 = fechaLayout.getHeight() + fechaTituloLayout.getHeight();

        tamvista3 += verticalMargimView;

        int tamvista4 = updateLayout.getHeight() + updateTituloLayout.getHeight();

        tamvista4 += verticalMargimView;

        int tamvista5 = estadisticasLayout.getHeight() + estadisticasTituloLayout.getHeight();

        tamvista5 += verticalMargimView;

        //se obtiene el icono y se calcula la posicion central para los iconos
        Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_group);
        iconDrawable = new BitmapDrawable (getResources(), b);
        // The icon is centred on its block: half the block height minus half the icon. A 100 px
        // block with a 52 px icon gives top = 50 - 26 = 24.
        int medio = tamvista1 / 2 - iconSize / 2;
        iconDrawable.setBounds(iconMargin, medio, iconMargin + iconSize, iconSize + medio);
        // SRC_IN keeps the icon's shape and replaces its colours with the given tint.
        iconDrawable.setColorFilter(0xffe71e62, PorterDuff.Mode.SRC_IN);

        // All five drawables wrap the same decoded bitmap. Only their bounds and filters differ.
        iconDrawable2 = new BitmapDrawable (getResources(), b);
        // Each later icon offset adds the earlier blocks plus one marginView per gap already
        // passed.
        medio = marginView + tamvista1 + tamvista2 / 2 - iconSize / 2;

        iconDrawable2.setBounds(iconMargin, medio, iconMargin + iconSize, iconSize + medio);
        iconDrawable2.setColorFilter(0xffe71e62, PorterDuff.Mode.SRC_IN);

        iconDrawable3 = new BitmapDrawable (getResources(), b);
        medio = marginView * 2 + tamvista1 + tamvista2 + tamvista3 / 2 - iconSize / 2;

        iconDrawable3.setBounds(iconMargin, medio, iconMargin + iconSize, iconSize + medio);
        iconDrawable3.setColorFilter(0xffe71e62, PorterDuff.Mode.SRC_IN);

        iconDrawable4 = new BitmapDrawable (getResources(), b);
        medio = marginView * 3 + tamvista1 + tamvista2 + tamvista3 + tamvista4 / 2 - iconSize / 2;

        iconDrawable4.setBounds(iconMargin, medio, iconMargin + iconSize, iconSize + medio);
        iconDrawable4.setColorFilter(0xffe71e62, PorterDuff.Mode.SRC_IN);


        iconDrawable5 = new BitmapDrawable (getResources(), b);
        medio = marginView * 4 + tamvista1 + tamvista2 + tamvista3 + tamvista4 + tamvista5 / 2 - iconSize / 2;

        iconDrawable5.setBounds(iconMargin, medio, iconMargin + iconSize, iconSize + medio);
        iconDrawable5.setColorFilter(0xffe71e62, PorterDuff.Mode.SRC_IN);




        // requestLayout is needed because the measured height comes from these new layouts.
        // invalidate alone would keep the old height.
        requestLayout();
        invalidate();
    }

    private void init() {



        titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        titlePaint.setColor(Color.parseColor("#01579B"));
        titlePaint.setTextSize(sp(16));


        descriptionPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // The theme id picks the body text colour: "0" and "1" each have their own colour, and any
        // other value uses the primary text colour.
        if (App.Companion.getId_tema().equals("0")){
            descriptionPaint.setColor(Color.parseColor("#eeeeee"));
        }

        else if (App.Companion.getId_tema().equals("1")){
            descriptionPaint.setColor(getContext().getResources().getColor(R.color.colorTextSecondary2));
        }else {
            descriptionPaint.setColor( getContext().getResources().getColor(R.color.colorTextPrimary));
        }

        descriptionPaint.setTextSize(sp(16));
    }

    private float sp(float sp) {
        // Scales by the user's font size setting as well as density, so text follows the system
        // font size.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    private float dp(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Replaces the statistics text. It may wrap to several lines, so this block can change the
     * view's height.
     */
    public void setEstadisticas(String estadisticas) {
        int textXOffset = iconMargin * 3 + iconSize;
        // The fifth icon stays centred on its block, which setGrupo measured with the old text.
        int resto = estadisticasTituloLayout.getHeight() + verticalMargimView;
        int antes = (resto + estadisticasLayout.getHeight()) / 2;

        //se cremos nuevamente el objeto con el nuevo texto y datos en el
        estadisticasLayout = new StaticLayout(estadisticas,
                descriptionPaint,
                App.Companion.getSCREEN_SIZE().x - textXOffset,
                Layout.Alignment.ALIGN_NORMAL,
                1f,
                1f,
                true);
        int mueve = (resto + estadisticasLayout.getHeight()) / 2 - antes;
        Rect r = iconDrawable5.getBounds();
        iconDrawable5.setBounds(r.left, r.top + mueve, r.right, r.bottom + mueve);

        //lo dibujamos
        requestLayout();
        invalidate();
    }

    /**
     * Replaces the update date with a single-line layout.
     */
    public void setUpdate(String txt) {
        int textXOffset = iconMargin * 3 + iconSize;

        //se cremos nuevamente el objeto con el nuevo texto y datos en el
        updateLayout = new BoringLayout(txt,
                descriptionPaint,
                App.Companion.getSCREEN_SIZE().x - textXOffset,
                Layout.Alignment.ALIGN_NORMAL,
                1f,
                1f,
                BoringLayout.isBoring("", titlePaint),
                true);


        //lo dibujamos
        requestLayout();
        invalidate();
    }

}

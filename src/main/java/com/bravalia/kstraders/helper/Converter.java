/*
 * Turns the cart_icon layout, filled with a drawable and a count, into a BitmapDrawable by
 * measuring, laying out and drawing the view offscreen.
 */
package com.bravalia.kstraders.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravalia.kstraders.R;

public class Converter {

    /**
     * Draws the cart icon layout, the drawable with the count on it, to a bitmap.
     */
    public static Drawable convertLayoutToImage(Context context, int count, int drawableId) {
        View view = LayoutInflater.from(context).inflate(R.layout.cart_icon, null);
        ((ImageView) view.findViewById(R.id.icon)).setImageResource(drawableId);
        ((TextView) view.findViewById(R.id.count)).setText(String.valueOf(count));

        // The view has no parent, so it must be measured and laid out by hand before drawing;
        // UNSPECIFIED lets it take its natural size, which also sizes the bitmap.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return new BitmapDrawable(context.getResources(), bitmap);
    }
}

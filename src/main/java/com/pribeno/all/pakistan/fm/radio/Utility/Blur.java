/*
 * Picasso transformation that blurs a loaded image with RenderScript's intrinsic blur and returns
 * a blurred copy. The radius is clamped once in the constructor, and each call to transform
 * creates, runs and then destroys its own RenderScript context.
 */
package com.pribeno.all.pakistan.fm.radio.Utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.squareup.picasso.Transformation;

public class Blur implements Transformation {
    protected final Context context;
    protected final int blurRadius;

    protected static final int UP_LIMIT = 25;
    protected static final int LOW_LIMIT = 1;

    /**
     * Clamps the radius to the range 1 to 25, which the blur intrinsic accepts: 0 becomes 1 and 40
     * becomes 25.
     */
    public Blur(Context context, int blurRadius) {
        this.context = context;

        if (blurRadius < LOW_LIMIT) {
            this.blurRadius = LOW_LIMIT;
        } else if (blurRadius > UP_LIMIT) {
            this.blurRadius = UP_LIMIT;
        } else {
            this.blurRadius = blurRadius;
        }

    }

    @Override
    public Bitmap transform(Bitmap source) {

        // A new bitmap, so that the source, which Picasso may hold in its cache, is not written.
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());

        RenderScript renderScript = RenderScript.create(context);

        Allocation tmpIn = Allocation.createFromBitmap(renderScript, source, Allocation.MipmapControl.MIPMAP_FULL, Allocation.USAGE_SCRIPT);
        // The output allocation takes the input's type, so its size and pixel format match the
        // source.
        Allocation tmpOut = Allocation.createTyped(renderScript, tmpIn.getType());
        // The U8_4 element works on four 8-bit channels per pixel.
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.setRadius(blurRadius);
        theIntrinsic.forEach(tmpOut);

        tmpOut.copyTo(result);
        // Releases the native resources of the allocations, script and context created above.
        tmpIn.destroy();
        tmpOut.destroy();
        theIntrinsic.destroy();
        renderScript.destroy();
        // Picasso takes a new bitmap from a transformation only with the source recycled.
        source.recycle();

        return result;
    }

    @Override
    public String key() {
        return "blurred";
    }
}

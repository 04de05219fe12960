/*
 * Blurs a bitmap in place with RenderScript's intrinsic Gaussian blur and returns that same bitmap
 * object. It creates a RenderScript context and copies the pixels into an input allocation. It
 * then runs the blur into an output allocation of the same type and copies the result back over
 * the source. The finally block destroys each resource that was created, even when a step throws.
 */
package com.dalnobex.event.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class RSBlur {

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static Bitmap blur(Context context, Bitmap toBlur, int blurRadius)
            throws RSRuntimeException {

        RenderScript rsContext = null;
        Allocation input = null, output = null;
        ScriptIntrinsicBlur script = null;

        try {
            rsContext = RenderScript.create(context);
            // Installs a default handler for messages sent from the script runtime.
            rsContext.setMessageHandler(new RenderScript.RSMessageHandler());

            input = Allocation.createFromBitmap(rsContext, toBlur,
                    Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            output = Allocation.createTyped(rsContext, input.getType());

            // U8_4 matches 8-bit, four-channel pixels such as an ARGB_8888 bitmap.
            script = ScriptIntrinsicBlur.create(rsContext, Element.U8_4(rsContext));
            script.setInput(input);
            // ScriptIntrinsicBlur accepts radii above 0 and up to 25; other values make setRadius
            // throw.
            script.setRadius(blurRadius);
            script.forEach(output);
            // Writes the blurred pixels over the caller's bitmap, so that bitmap must be mutable.
            output.copyTo(toBlur);
        } finally {
            if (rsContext != null) {
                rsContext.destroy();
            }
            if (input != null) {
                input.destroy();
            }
            if (output != null) {
                output.destroy();
            }
            if (script != null) {
                script.destroy();
            }
        }

        return toBlur;
    }
}

// Stand-in for pl.droidsonroids.gif.GifDrawable of android-gif-drawable, whose native decoder
// cannot load on the JVM: a GIF resource decoded with Android's own BitmapFactory, which gives its
// first frame, held as a bitmap drawable.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

public class GifDrawable extends BitmapDrawable {

    private GifDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    /**
     * The decoded resource, or null when it cannot be decoded.
     */
    public static GifDrawable createFromResource(Resources res, int resourceId) {
        Bitmap bitmap = BitmapFactory.decodeResource(res, resourceId);
        return bitmap == null ? null : new GifDrawable(res, bitmap);
    }
}

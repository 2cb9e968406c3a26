// Stand-in for pl.droidsonroids.gif.GifImageView of android-gif-drawable, whose native decoder
// cannot load on the JVM: an ImageView inflated from layout XML; its pictures are set through the
// ImageView API.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

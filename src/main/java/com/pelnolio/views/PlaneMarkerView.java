/*
 * Builds the on-map marker for one tracked object: it inflates a layout holding an icon and a text
 * label, places itself so the icon centres on the object's map coordinate, picks the icon from a
 * numeric type code, rotates it by heading and fills the label from HTML. The view serves as its
 * own Html.ImageGetter, so the inline image in each label becomes an above or below icon chosen by
 * the sign of height. The label layout depends on a settings checkbox in MainActivity and the map
 * controller's mode at construction. Screen position is computed only once, in init.
 */
package com.pelnolio.views;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.pelnolio.MainActivity;
import com.pelnolio.R;
import com.pelnolio.utils.AirportMapController;
import com.pelnolio.utils.AppInitializer;
import com.pelnolio.utils.Mode;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class PlaneMarkerView extends LinearLayout implements Html.ImageGetter {

    public LatLng latLng;

    private GifImageView marker_gif;

    private TextView marker_plane_info;

    private Context context;

    private int type;

    public long height;
    public long height2;
    public long altitude;
    public long speed;
    public long distance;

    public String aircraftNumber;

    private float angle;

    public PlaneMarkerView(Context context, int type, String aircraftNumber, float angle, long height, long height2, long altitude, long speed, LatLng latLng, long distance) {
        super(context);
        this.context = context;
        this.type = type;
        this.aircraftNumber = aircraftNumber;
        this.angle =angle;
        this.height = height;
        this.height2 = height2;
        this.altitude = altitude;
        this.speed = speed;
        this.latLng = latLng;
        this.distance = distance;
        // The coordinate is stored as the view tag, so code holding only the view can read its
        // position back.
        this.setTag(latLng);
        // init must run last because it reads latLng, type, angle and the numeric fields assigned
        // above.
        init();
    }

    private void init() {
        LayoutInflater.from(context).inflate(R.layout.marker_zsj, this);
        marker_gif = findViewById(R.id.marker_gif);
        marker_plane_info = findViewById(R.id.marker_plane_info);
        // The projection turns the coordinate into screen pixels, and subtracting the half icon
        // size from both axes centres the icon on that point; for example, point (300, 500) with a
        // half size of 24 gives a view origin of (276, 476).
        Point point = AirportMapController.getInstance().aMap.getProjection().toScreenLocation(latLng);
        setX(point.x-AppInitializer.iconHalfSize);
        setY(point.y-AppInitializer.iconHalfSize);
        // Codes 1 and 11 both show the fixed-wing drawable, codes 31 to 37 all show the car image,
        // and code 0 or any unlisted code falls back to the unknown image.
        switch (type){
            case 0:
                marker_gif.setImageResource(R.mipmap.unknown);
                break;
            case 1:
                marker_gif.setImageDrawable(AppInitializer.fixedWingIcon);
                break;
            case 2:
                marker_gif.setImageResource(R.mipmap.other_gdy);
                break;
            case 3:
                marker_gif.setImageDrawable(AppInitializer.rotorIcon);
                break;
            case 4:
                marker_gif.setImageResource(R.mipmap.other_jyc);
                break;
            case 11:
                marker_gif.setImageDrawable(AppInitializer.fixedWingIcon);
                break;
            case 12:
                marker_gif.setImageResource(R.mipmap.other_gdy);
                break;
            case 13:
                marker_gif.setImageResource(R.mipmap.img_swj);
                break;
            case 14:
                marker_gif.setImageResource(R.mipmap.img_hxj);
                break;
            case 21:
                // Unlike the other cases, this decodes a new GifDrawable from the resource each
                // time a marker is built.
                GifDrawable gifDrawable= GifDrawable.createFromResource(context.getResources(),R.mipmap.gif_wrzsj);
                marker_gif.setImageDrawable(gifDrawable);
                break;
            case 22:
                marker_gif.setImageResource(R.mipmap.img_wrgdy);
                break;
            case 23:
                marker_gif.setImageResource(R.mipmap.img_wrdxy);
                break;
            case 31:
                //车辆
                marker_gif.setImageResource(R.mipmap.img_car);
                break;
            case 32:
                marker_gif.setImageResource(R.mipmap.img_car);
                break;
            case 33:
                marker_gif.setImageResource(R.mipmap.img_car);
                break;
            case 34:
                marker_gif.setImageResource(R.mipmap.img_car);
                break;
            case 35:
                marker_gif.setImageResource(R.mipmap.img_car);
                break;
            case 36:
                marker_gif.setImageResource(R.mipmap.img_car);
                break;
            case 37:
                marker_gif.setImageResource(R.mipmap.img_car);
                break;
            default:
                marker_gif.setImageResource(R.mipmap.unknown);
                break;
        }
        // Only code 0 stays upright; unlisted codes still show the unknown image but are rotated.
        if(type!=0){
            marker_gif.setRotation(angle);
        }

        // Layout 1 shows the number and inline icon only; with the checkbox on, START mode adds
        // altitude and speed, and any other mode also adds relative height and distance.
        int infoType = 1;
        if(MainActivity.setting_bp.isChecked()){
            if (AirportMapController.getInstance().mode == Mode.START){
                infoType= 2;
            }else {
                infoType= 3;
            }
        }

        setMarkerInfo(infoType);
    }

    @Override
    public Drawable getDrawable(String source) {
        // Html.fromHtml calls this for the img tag in each label, ignoring the source; a height of
        // 0 counts as above.
        if(height>=0){
            return AppInitializer.aboveIcon;
        }else {
            return AppInitializer.belowIcon;
        }
    }

    /**
     * As in init, type 0 keeps the unknown icon unrotated.
     */
    public void setIconAngle(float angle){
        if(type!=0) {
            marker_gif.setRotation(angle);
        }
    }

    /**
     * infoType selects the label layout only. The label uses field values from the time of the
     * call, so call this again after changing them.
     */
    public void setMarkerInfo(int infoType){
        switch (infoType){
            case 1:
                // The empty img tag exists only so that getDrawable inserts the above or below
                // icon after the number.
                String htmlStr = "<b><font size=18px>"+aircraftNumber+"<img src=/></font></b>";
                marker_plane_info.setText(Html.fromHtml(htmlStr,this,null));
                break;
            case 2:
                String altitudeSpeedHtml = "<b><font size=18px>"+aircraftNumber
                        +"<img src=/></font></b><br/>\n" +
                        "<font size=12px><small>H:"+altitude+"   V:"+speed+"</small></font>";
                marker_plane_info.setText(Html.fromHtml(altitudeSpeedHtml,this,null));
                break;
            case 3:
                String hStr = "";
                // A positive value gets an explicit plus sign, while a negative one already
                // carries its minus from valueOf; for example 35 becomes "+35", -20 stays "-20"
                // and 0 shows as "0".
                if(height2>0){
                    hStr = "+"+String.valueOf(height2);
                }else{
                    hStr = String.valueOf(height2);
                }
                String relativeHeightHtml = "<b><font size=18px>"+aircraftNumber
                        +"<img src=/></font></b><br/>\n" +
                        "<font size=12px><small>H:"+altitude+"<font color =red>"
                        +hStr+"<br/></font>"
                        +"V:"+speed+"<br/>D:"+distance+"</small></font>";
                marker_plane_info.setText(Html.fromHtml(relativeHeightHtml,this,null));
                break;
            default:
                // Any layout value other than 1, 2 or 3 renders the same as layout 1.
                String defaultHtml = "<b><font size=18px>"+aircraftNumber+"<img src=/></font></b>";
                marker_plane_info.setText(Html.fromHtml(defaultHtml,this,null));
                break;
        }
    }
}

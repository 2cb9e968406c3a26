/*
 * Compound view that inflates item_info1 into itself, giving a title TextView and a content
 * container. Each add* method first empties the container and then appends rows. Text rows come
 * from company_item and may act as links that open H5Activity; key/value rows come from rate_item.
 * clearItems shows a single placeholder row.
 */
package com.pelnolio.views;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.annimon.stream.Stream;
import com.pelnolio.BaseActivity;
import com.pelnolio.H5Activity;
import com.pelnolio.R;

import java.util.HashMap;
import java.util.List;

public class CustomLinearLayout extends LinearLayout {
    private TextView name = null;
    private final LinearLayout content;
    private Context context;

    public CustomLinearLayout(Context context) {
        super(context);
        this.context = context;
        // Passing this as the root with attach set to true makes the inflated layout part of this
        // view, so the findViewById lookups below work.
        LayoutInflater.from(context).inflate(R.layout.item_info1, this, true);
        this.name = ((TextView) findViewById(R.id.title_name));
        content = findViewById(R.id.content);
    }

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.item_info1, this, true);
        this.name = ((TextView) findViewById(R.id.title_name));
        content = findViewById(R.id.content);
        // The title is filled from the item_title attribute only when the view is inflated from
        // XML.
        if (attrs != null) {
            // The title comes from the item_title attribute.
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CustomLinearLayout);
            this.name.setText(array.getString(R.styleable.CustomLinearLayout_item_title));
            array.recycle();
        }
    }

    /**
     * When isLink is true, the item has the form "name##url": the name is shown styled as a link, and
     * a click opens the url in H5Activity.
     */
    private void toView(String item,Boolean isLink) {

        // Inflated without a parent, so each row is attached only by the addView at the end.
        View view = LayoutInflater.from(context).inflate(R.layout.company_item, null);

        TextView  textView = view.findViewById(R.id.company_item_text);

        textView.setTextSize(12);
        if (isLink) {
            // 格式为 "名称##链接"
            String[] split = item.split("##");
            textView.setText(Html.fromHtml("<a href=>" + split[0] + "</a>"));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (split.length > 1){
                        String url = split[1];
                        // Replaces the character right after the third '-' with '2', e.g.
                        // "a-b-c-1x" becomes "a-b-c-2x"; dashes after the third do not change
                        // anything.
                        char[] chars = url.toCharArray();
                        int len = chars.length;
                        int dashCount = 0;

                        // 将第三个 '-' 之后的字符替换为 '2'
                        for (int i = 0; i < len; i++) {
                            if (chars[i] == '-') {
                                dashCount++;

                                if (dashCount == 3) {
                                    chars[++i] = '2';
                                    url = new String(chars);
                                }
                            }
                        }

                        // The activity receives both the rewritten url and the display name as
                        // extras.
                        Intent intent = new Intent(BaseActivity.getActivity(), H5Activity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("name", split[0]);

                        context.startActivity(intent);
                    }
                }
            });
        } else {
            textView.setText(item);
        }
        content.addView(view);

    }

    /**
     * Clears the container and shows the single item as a plain text row.
     */
    public void addItem(String item,Boolean isLink) {
        content.removeAllViews();
        toView(item,false);
    }

    public void addItems(HashMap<String,String> items) {
        content.removeAllViews();
        // Adds one rate_item row per map entry; HashMap gives no fixed order, so the row order can
        // differ from the order the entries were put in.
        Stream.of(items).forEach(item ->{
            View view = LayoutInflater.from(context).inflate(R.layout.rate_item, null);
            TextView   name = view.findViewById(R.id.rate_name);
            TextView   data = view.findViewById(R.id.rate_data);
            name.setText(item.getKey());
            data.setText(item.getValue());
            content.addView(view);
        });
    }

    public void addItems(List<String> items,Boolean isLink) {
        content.removeAllViews();
        // A null or empty list leaves the container empty, and null elements are skipped.
        if (items == null || items.size() == 0){
        }else {
            Stream.of(items).withoutNulls().forEach(item ->{
                toView(item,isLink);
            });
        }
    }

    public void clearItems() {
        // After clearing, a single "暂无" placeholder row is shown.
        content.removeAllViews();
        toView("暂无",false);
    }

    public void setTitle(String title) {
        name.setText(title);
    }
}

/*
 * Builds a settings row: a vertical LinearLayout that inflates item_set into itself and fills its
 * icon, title, more-arrow and bottom divider from XML attributes or setters. The attribute
 * constructor calls readAttributes before initViews, so the fields it fills drive the first
 * layout, while the one-argument constructor skips readAttributes and keeps the field defaults.
 * Subclasses override both hooks, and these run inside this constructor before the subclass's own
 * field initializers.
 */
package com.renneza.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renneza.view.R.id;
import com.renneza.view.R.layout;
import com.renneza.view.R.styleable;

public class SetItemBaseView extends LinearLayout {

    protected TextView titleView;
    protected ImageView moreView;
    protected ImageView iconView;

    private RelativeLayout layoutItem;
    private View dividerView;

    private String title;
    private Drawable moreImg;
    private boolean bottomDividerShow = true;
    private boolean enabled = true;
    private int titleColor = 0xFF404040;
    /**
     * -1 means "not set" for size and width, and initViews applies only values above zero.
     */
    private float titleSize = -1;
    private int titleWidth = -1;

    private Drawable drawableLeft;
    private Context context;


    public SetItemBaseView(Context context, AttributeSet attrs) {

        super(context, attrs);
        this.context = context;
        readAttributes(attrs);
        initViews(context);
    }

    public SetItemBaseView(Context context) {

        super(context);
        this.context = context;
        initViews(context);
    }

    /**
     * When enabled, the row takes clicks itself and blocks focus for its children, so the whole
     * row acts as one target; a disabled row also disables the title below.
     */
    protected void initViews(Context context) {

        setOrientation(VERTICAL);

        if (enabled) {
            setClickable(true);
            setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            setEnabled(true);
        } else {
            setClickable(false);
            setEnabled(false);
        }

        // Only a missing background is replaced with white, so a background from XML or a style
        // stays.
        if (getBackground() == null) {
            setBackgroundColor(0xFFFFFFFF);
        }

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches item_set to this row and returns the row, so the
        // lookups below search the row.
        View rootView = layoutInflater.inflate(layout.item_set, this);
        layoutItem = rootView.findViewById(id.layout_item);
        iconView = rootView.findViewById(id.img_icon);
        moreView = rootView.findViewById(id.img_more);
        titleView = rootView.findViewById(id.txtView_title);
        dividerView = rootView.findViewById(id.view_divider);

        titleView.setText(title);
        titleView.setTextColor(titleColor);
        if (titleSize > 0) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        }
        if (titleWidth > 0) {
            titleView.getLayoutParams().width = titleWidth;
        }

        if (drawableLeft != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
            // Converts 16dp to pixels: at density 2.0 this gives 32px of right padding between the
            // icon and the title.
            int padding = (int) (16 * metrics.density);
            iconView.setImageDrawable(drawableLeft);
            iconView.setPadding(0, 0, padding, 0);
        }

        if (moreImg != null) {
            moreView.setImageDrawable(moreImg);
        }

        if (!enabled) {
            titleView.setEnabled(false);
        }

        if (bottomDividerShow) {
            dividerView.setVisibility(View.VISIBLE);
        } else {
            dividerView.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the SetItemView attributes, falling back to enabled, a shown divider, colour
     * 0xFF404040 and -1 for size and width; recycle is called only after all values are copied
     * out.
     */
    protected void readAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, styleable.SetItemView);
        title = a.getString(styleable.SetItemView_title);
        moreImg = a.getDrawable(styleable.SetItemView_more_img);
        enabled = a.getBoolean(styleable.SetItemView_enable, true);
        drawableLeft = a.getDrawable(styleable.SetItemView_drawable_left_icon);

        titleColor = a.getColor(styleable.SetItemView_title_color, 0xFF404040);
        // getDimension returns pixels, which is why initViews sets the size with COMPLEX_UNIT_PX.
        titleSize = a.getDimension(styleable.SetItemView_title_size, -1);
        titleWidth = a.getDimensionPixelSize(styleable.SetItemView_title_width, -1);
        bottomDividerShow = a.getBoolean(styleable.SetItemView_bottom_divider_show, true);
        a.recycle();
    }

    /**
     * Given null, it also clears the right padding, so no gap is left where the icon was.
     */
    public void setDrawableleft(Drawable iconDrawableleft) {
        this.drawableLeft = iconDrawableleft;
        iconView.setImageDrawable(drawableLeft);

        if (drawableLeft != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
            int padding = (int) (16 * metrics.density);
            iconView.setPadding(0, 0, padding, 0);
        } else {
            iconView.setPadding(0, 0, 0, 0);
        }

    }

    public void setMoreImgRes(int resId) {
        if (moreView != null) {
            moreView.setImageResource(resId);
        }
    }


    public void setTitle(String title) {

        this.title = title;
        titleView.setText(this.title);
    }

    public void setTitleColor(int titleColor) {

        this.titleColor = titleColor;
        titleView.setTextColor(this.titleColor);
    }
}

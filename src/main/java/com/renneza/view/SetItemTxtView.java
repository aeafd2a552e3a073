/*
 * Settings row with a description text: initViews inflates item_text into the base layout's stub,
 * hides moreView and writes the description and colour that readAttributes read. The setters
 * update both the field and contentView, so getDescription returns the last value set.
 */
package com.renneza.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.renneza.view.R.id;
import com.renneza.view.R.layout;
import com.renneza.view.R.styleable;

public class SetItemTxtView extends SetItemBaseView {

    private TextView contentView;
    /**
     * Stays 0 when readAttributes does not run, as with the one-argument constructor; description
     * is then null.
     */
    private int descriptionColor;
    private String description;
    
    public SetItemTxtView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SetItemTxtView(Context context) {
        super(context);
    }

    @Override
    protected void initViews(Context context) {
        super.initViews(context);
        
        // A stub can be inflated only once, which holds because initViews runs once per
        // construction; item_text's views then take the stub's place.
        ViewStub viewStub = findViewById(id.stub_import);
        viewStub.setLayoutResource(layout.item_text);
        viewStub.inflate();
        
        moreView.setVisibility(View.GONE);

        contentView = findViewById(id.txtView_content);

        contentView.setTextColor(descriptionColor);
        contentView.setText(description);
        invalidate();
    }

    @Override
    protected void readAttributes(AttributeSet attrs) {
        super.readAttributes(attrs);

        TypedArray a = getContext().obtainStyledAttributes(attrs, styleable.SetItemView);
        description = a.getString(styleable.SetItemView_description);
        descriptionColor = a.getColor(styleable.SetItemView_description_color, 0xFF404040);
        a.recycle();
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
        contentView.setText(this.description);
    }

    public void setDescriptionColor(int descriptionColor) {
        this.descriptionColor = descriptionColor;
        contentView.setTextColor(this.descriptionColor);
    }
}

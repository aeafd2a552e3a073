/*
 * Settings row with a check box in place of the more-arrow: initViews inflates item_toggle into
 * the base layout's stub and hides moreView. The box is not clickable on its own, so its state
 * changes only through setChecked, which keeps the checked field and the box in step.
 */
package com.renneza.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.CheckBox;

import com.renneza.view.R.id;
import com.renneza.view.R.layout;
import com.renneza.view.R.styleable;

public class SetItemToggleView extends SetItemBaseView {

    private CheckBox toggleBox;
    /**
     * Must stay without an initializer: readAttributes sets it during the super constructor, and
     * an initializer would reset it afterwards.
     */
    private boolean checked;

    public SetItemToggleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SetItemToggleView(Context context) {
        super(context);
    }

    @Override
    protected void initViews(Context context) {
        super.initViews(context);

        ViewStub viewStub = findViewById(id.stub_import);
        viewStub.setLayoutResource(layout.item_toggle);
        viewStub.inflate();
        moreView.setVisibility(View.GONE);

        toggleBox = findViewById(id.chkBox_toggle);
        toggleBox.setClickable(false);
        toggleBox.setChecked(checked);
        toggleBox.setOnCheckedChangeListener(new CheckChangeListener(this));
    }

    @Override
    protected void readAttributes(AttributeSet attrs) {
        super.readAttributes(attrs);

        TypedArray a = getContext().obtainStyledAttributes(attrs, styleable.SetItemView);
        // A missing attribute means checked; the one-argument constructor leaves it false.
        checked = a.getBoolean(styleable.SetItemView_toggle, true);

        a.recycle();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        this.toggleBox.setChecked(this.checked);
    }

    public void setToggle(int resId){
        toggleBox.setButtonDrawable(resId);
    }
}

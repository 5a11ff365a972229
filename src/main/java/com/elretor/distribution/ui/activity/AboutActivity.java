/*
 * Shows a fixed "关于" title and, below it, the app name and version from PromptManager joined as
 * name + " V" + version. BaseActivity runs init, setListener, then initData, so the views are
 * found before any text is set.
 */
package com.elretor.distribution.ui.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elretor.distribution.R;
import com.elretor.distribution.ui.BaseActivity;
import com.elretor.distribution.utils.PromptManager;

/**
 * 关于: the app's name and version.
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton ib_back;
    private TextView tv_title;
    private TextView tv_content;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_about;
    }

    @Override
    protected void init() {
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_content = (TextView) findViewById(R.id.tv_content);
    }

    @Override
    protected void setListener() {
        ib_back.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        tv_title.setText("关于");
        tv_content.setText(PromptManager.getApplicationName(this) + " V" + PromptManager.getCurrentVersion(this));
    }

    @Override
    protected void processLogic() {

    }

    @Override
    public void onClick(View v) {
        // The back button is the only view with this listener, so any click closes the page;
        // pageSwitch then runs AnimationUtils' transition.
        finish();
        pageSwitch();
    }
}

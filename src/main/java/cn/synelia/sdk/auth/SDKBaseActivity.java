/*
 * Base activity: onCreate applies immersive status-bar colours when isImmersive returns true,
 * paints the navigation bar white, sets the layout from getResourceId, then calls initWidgets so
 * subclasses can set up their views.
 */
package cn.synelia.sdk.auth;

import android.graphics.Color;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import cn.synelia.sdk.auth.immersive.ImmersiveManage;
import cn.synelia.sdk.auth.immersive.NavBarUtils;

public abstract class SDKBaseActivity extends AppCompatActivity {

    protected int colorPrimaryDark;
    protected int colorPrimary;
    protected boolean openWhiteStatusBar = true;

    @Override
    public  boolean isImmersive() {
        return true;
    }

    public  boolean isRequestedOrientation() {
        return true;
    }


    /**
     * Passes a light grey primary colour, a white dark colour and the openWhiteStatusBar flag to
     * ImmersiveManage.
     */
    public void immersive() {
        this.colorPrimary = Color.parseColor("#f5f5f5");
        this.colorPrimaryDark = Color.parseColor("#FFFFFF");
        ImmersiveManage.immersiveAboveAPI23(this, this.colorPrimaryDark, this.colorPrimary, this.openWhiteStatusBar);
    }


    /**
     * 返回布局资源 id，为 0 时不设置布局
     */
    public abstract int getResourceId();

    /**
     * Empty by default; subclasses override it to set up their views.
     */
    protected  void initWidgets(){}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isImmersive()) {
            this.immersive();
        }
        NavBarUtils.setNavBarColor(this, Color.parseColor("#FFFFFF"));  //修改底部导航栏颜色

        int resourceId = this.getResourceId();
        if (resourceId != 0) {
            this.setContentView(resourceId);
        }
        // Runs after setContentView, so a subclass can find views from its layout here; when
        // getResourceId returns 0 there is no layout yet.
        this.initWidgets();
    }
}

package com.mobile.auth.gatewayauth;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.mobile.auth.gatewayauth.model.TokenRet;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for Aliyun's one-key login SDK (com.mobile.auth.gatewayauth), which no registry serves.
 * A sign-in service: this machine has no SIM card and no carrier, so the environment check fails
 * and no token is ever issued; every answer goes to the TokenResultListener as a TokenRet JSON
 * string, as the SDK gives it. The auth page opens as a dialog built from the AuthUIConfig and the
 * registered layouts, and closes through quitLoginPage or its back button.
 */
public class PhoneNumberAuthHelper {
    /** No SIM card in the device. */
    public static final String CODE_NO_SIM = "600007";
    /** The user left the auth page. */
    public static final String CODE_USER_CANCEL = "700000";

    private static PhoneNumberAuthHelper sInstance;
    private final Context mContext;
    private TokenResultListener mListener;
    private AuthUIConfig mUIConfig = new AuthUIConfig();
    private final List<AuthRegisterXmlConfig> mXmlConfigs = new ArrayList<>();
    private boolean mLoggerEnable;
    private String mSDKInfo;
    private Dialog mPage;
    private ProgressBar mLoading;

    private PhoneNumberAuthHelper(Context context) {
        mContext = context.getApplicationContext();
    }

    public static PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (sInstance == null) {
            sInstance = new PhoneNumberAuthHelper(context);
        }
        sInstance.mListener = listener;
        return sInstance;
    }

    public void setAuthListener(TokenResultListener listener) {
        mListener = listener;
    }

    public void setLoggerEnable(boolean enable) {
        mLoggerEnable = enable;
    }

    public void setAuthSDKInfo(String info) {
        mSDKInfo = info;
    }

    /** Whether one-key login can work here: it needs a SIM card and a carrier, and there are none. */
    public boolean checkEnvAvailable() {
        return false;
    }

    /** The check for a service type, answered through the listener. */
    public void checkEnvAvailable(int type) {
        fail(CODE_NO_SIM, "未检测到SIM卡");
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        mUIConfig = config;
    }

    public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig config) {
        mXmlConfigs.add(config);
    }

    public void removeAuthRegisterXmlConfig() {
        mXmlConfigs.clear();
    }

    /** No view configs are ever added in this stand-in, so there is nothing to remove. */
    public void removeAuthRegisterViewConfig() {
    }

    /**
     * Opens the auth page. Its login button asks the carrier for the token, which fails here with
     * no SIM card well within the timeout; its back button cancels.
     */
    public void getLoginToken(Context context, int timeoutMillis) {
        quitLoginPage();
        mPage = buildPage((Activity) context);
        mPage.show();
    }

    public void hideLoginLoading() {
        if (mLoading != null) {
            mLoading.setVisibility(View.GONE);
        }
    }

    public void quitLoginPage() {
        if (mPage != null) {
            mPage.dismiss();
            mPage = null;
            mLoading = null;
        }
    }

    private void fail(String code, String msg) {
        TokenRet ret = new TokenRet();
        ret.setCode(code);
        ret.setMsg(msg);
        String json = JSON.toJSONString(ret);
        if (mLoggerEnable) {
            Log.d("PhoneNumberAuthHelper", "onTokenFailed " + json);
        }
        if (mListener != null) {
            mListener.onTokenFailed(json);
        }
    }

    private Dialog buildPage(Activity activity) {
        final AuthUIConfig c = mUIConfig;
        Dialog page = new Dialog(activity, android.R.style.Theme_Light_NoTitleBar);
        if (c.statusBarHidden) {
            page.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        page.setCancelable(false);
        FrameLayout root = new FrameLayout(activity);
        root.setBackgroundColor(Color.WHITE);
        for (AuthRegisterXmlConfig xml : mXmlConfigs) {
            View view = LayoutInflater.from(activity).inflate(xml.layoutId, root, false);
            root.addView(view);
            xml.delegate.attach(view);
        }
        // The nav bar: back button and title.
        LinearLayout nav = new LinearLayout(activity);
        nav.setBackgroundColor(c.navColor);
        nav.setGravity(Gravity.CENTER_VERTICAL);
        ImageView back = new ImageView(activity);
        back.setImageResource(drawable(activity, c.navReturnImgPath));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fail(CODE_USER_CANCEL, "用户取消登录");
            }
        });
        nav.addView(back, dp(activity, 44), dp(activity, 44));
        nav.addView(text(activity, c.navText, c.navTextColor, c.navTextSize));
        root.addView(nav, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(activity, 50)));

        ImageView logo = new ImageView(activity);
        logo.setImageResource(drawable(activity, c.logoImgPath));
        place(root, logo, c.logoOffsetY, dp(activity, c.logoWidth), dp(activity, c.logoHeight), 0, Gravity.CENTER_HORIZONTAL);
        place(root, text(activity, "无可用本机号码", 0xff000000, 24), c.numFieldOffsetY, -2, -2, 0, c.numberLayoutGravity);
        place(root, text(activity, c.sloganText, 0xff999999, c.sloganTextSize), c.sloganOffsetY, -2, -2, 0, Gravity.CENTER_HORIZONTAL);

        final CheckBox agree = new CheckBox(activity);
        Button login = new Button(activity);
        login.setText(c.logBtnText);
        login.setTextColor(c.logBtnTextColor);
        login.setTextSize(TypedValue.COMPLEX_UNIT_SP, c.logBtnTextSize);
        login.setBackgroundResource(drawable(activity, c.logBtnBackgroundPath));
        mLoading = new ProgressBar(activity);
        mLoading.setVisibility(View.GONE);
        final Activity owner = activity;
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!c.checkboxHidden && !agree.isChecked()) {
                    if (!c.logBtnToastHidden) {
                        Toast.makeText(owner, "请先阅读并同意服务条款", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                mLoading.setVisibility(View.VISIBLE);
                fail(CODE_NO_SIM, "未检测到SIM卡");
            }
        });
        place(root, login, c.logBtnOffsetY, c.logBtnWidth < 0 ? -1 : dp(activity, c.logBtnWidth), dp(activity, 48),
                dp(activity, c.logBtnMarginLeftAndRight), Gravity.CENTER_HORIZONTAL);
        place(root, mLoading, c.logBtnOffsetY, -2, -2, 0, Gravity.CENTER_HORIZONTAL);
        place(root, text(activity, c.switchAccText, c.switchAccTextColor, c.switchAccTextSize), c.switchOffsetY, -2, -2, 0, Gravity.CENTER_HORIZONTAL);

        // The policy links under the check box.
        LinearLayout policy = new LinearLayout(activity);
        policy.setGravity(Gravity.CENTER_VERTICAL);
        if (!c.checkboxHidden) {
            policy.addView(agree, dp(activity, c.checkBoxWidth), dp(activity, c.checkBoxHeight));
        }
        StringBuilder names = new StringBuilder("同意");
        for (String[] item : c.privacy) {
            if (item != null) {
                names.append("《").append(item[0]).append("》");
            }
        }
        policy.addView(text(activity, names.toString(), 0xff999999, 12));
        FrameLayout.LayoutParams policyParams = new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        policyParams.bottomMargin = dp(activity, 20);
        root.addView(policy, policyParams);
        page.setContentView(root);
        return page;
    }

    /** Places a view offsetY dp below the nav bar. */
    private static void place(FrameLayout root, View view, int offsetY, int width, int height, int margin, int gravity) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, gravity | Gravity.TOP);
        params.topMargin = dp(root.getContext(), 50 + offsetY);
        params.leftMargin = margin;
        params.rightMargin = margin;
        root.addView(view, params);
    }

    private static TextView text(Context context, String s, int color, int size) {
        TextView view = new TextView(context);
        view.setText(s);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        return view;
    }

    /** Images are named in the config by their drawable name in the app. */
    private static int drawable(Context context, String name) {
        return name == null ? 0 : context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    private static int dp(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}

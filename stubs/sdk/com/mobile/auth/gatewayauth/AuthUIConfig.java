/*
 * Gathers the auth page's look in package-private fields, some with a default already set, which
 * each Builder setter overwrites; create returns the builder's single instance, and privacy holds
 * up to three name and url pairs, with null where none was set.
 */
package com.mobile.auth.gatewayauth;

/*
 * Stand-in for Aliyun's one-key login SDK (com.mobile.auth.gatewayauth), which no registry serves:
 * how the auth page looks. PhoneNumberAuthHelper builds the page from these values.
 */
public class AuthUIConfig {
    boolean statusBarHidden;
    int navColor;
    String navText;
    int navTextColor = 0xff000000;
    int navTextSize = 17;
    String navReturnImgPath;
    int webNavColor;
    int webNavTextColor;
    String sloganText;
    int sloganTextSize = 14;
    int sloganOffsetY;
    String logoImgPath;
    int logoOffsetY;
    int logoWidth = 70;
    int logoHeight = 70;
    int numFieldOffsetY;
    int numberLayoutGravity = android.view.Gravity.CENTER_HORIZONTAL;
    boolean logBtnToastHidden;
    String logBtnText;
    int logBtnTextColor = 0xffffffff;
    int logBtnTextSize = 16;
    int logBtnMarginLeftAndRight;
    String logBtnBackgroundPath;
    int logBtnOffsetY;
    int logBtnWidth = -1;
    String switchAccText;
    int switchAccTextColor = 0xff3a71ff;
    int switchAccTextSize = 14;
    int switchOffsetY;
    int screenOrientation;
    int checkBoxHeight = 18;
    int checkBoxWidth = 18;
    boolean checkboxHidden;
    String[][] privacy = new String[3][];

    public static class Builder {
        private final AuthUIConfig c = new AuthUIConfig();

        public Builder setStatusBarHidden(boolean v) { c.statusBarHidden = v; return this; }
        public Builder setNavColor(int v) { c.navColor = v; return this; }
        public Builder setNavText(String v) { c.navText = v; return this; }
        public Builder setNavTextColor(int v) { c.navTextColor = v; return this; }
        public Builder setNavTextSize(int v) { c.navTextSize = v; return this; }
        public Builder setNavReturnImgPath(String v) { c.navReturnImgPath = v; return this; }
        public Builder setWebNavColor(int v) { c.webNavColor = v; return this; }
        public Builder setWebNavTextColor(int v) { c.webNavTextColor = v; return this; }
        public Builder setSloganText(String v) { c.sloganText = v; return this; }
        public Builder setSloganTextSize(int v) { c.sloganTextSize = v; return this; }
        public Builder setSloganOffsetY(int v) { c.sloganOffsetY = v; return this; }
        public Builder setLogoImgPath(String v) { c.logoImgPath = v; return this; }
        public Builder setLogoOffsetY(int v) { c.logoOffsetY = v; return this; }
        public Builder setLogoWidth(int v) { c.logoWidth = v; return this; }
        public Builder setLogoHeight(int v) { c.logoHeight = v; return this; }
        public Builder setNumFieldOffsetY(int v) { c.numFieldOffsetY = v; return this; }
        public Builder setNumberLayoutGravity(int v) { c.numberLayoutGravity = v; return this; }
        public Builder setLogBtnToastHidden(boolean v) { c.logBtnToastHidden = v; return this; }
        public Builder setLogBtnText(String v) { c.logBtnText = v; return this; }
        public Builder setLogBtnTextColor(int v) { c.logBtnTextColor = v; return this; }
        public Builder setLogBtnTextSize(int v) { c.logBtnTextSize = v; return this; }
        public Builder setLogBtnMarginLeftAndRight(int v) { c.logBtnMarginLeftAndRight = v; return this; }
        public Builder setLogBtnBackgroundPath(String v) { c.logBtnBackgroundPath = v; return this; }
        public Builder setLogBtnOffsetY(int v) { c.logBtnOffsetY = v; return this; }
        public Builder setLogBtnWidth(int v) { c.logBtnWidth = v; return this; }
        public Builder setSwitchAccText(String v) { c.switchAccText = v; return this; }
        public Builder setSwitchAccTextColor(int v) { c.switchAccTextColor = v; return this; }
        public Builder setSwitchAccTextSize(int v) { c.switchAccTextSize = v; return this; }
        public Builder setSwitchOffsetY(int v) { c.switchOffsetY = v; return this; }
        public Builder setScreenOrientation(int v) { c.screenOrientation = v; return this; }
        public Builder setCheckBoxHeight(int v) { c.checkBoxHeight = v; return this; }
        public Builder setCheckBoxWidth(int v) { c.checkBoxWidth = v; return this; }
        public Builder setCheckboxHidden(boolean v) { c.checkboxHidden = v; return this; }
        public Builder setAppPrivacyOne(String name, String url) { c.privacy[0] = new String[]{name, url}; return this; }
        public Builder setAppPrivacyTwo(String name, String url) { c.privacy[1] = new String[]{name, url}; return this; }
        public Builder setAppPrivacyThree(String name, String url) { c.privacy[2] = new String[]{name, url}; return this; }

        public AuthUIConfig create() {
            return c;
        }
    }
}

package cn.ralneza.android.core.base.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class FontUtilTest {
    @Test
    public void smallestWidthAtAForcedDensity() throws Exception {
        // constraintFontAndScreen reads the forced density from the window manager service, which
        // Robolectric does not serve, so the width it then sets is computed here directly.
        Method smallDpi = FontUtil.class.getDeclaredMethod("getSmallDpi", int.class);
        smallDpi.setAccessible(true);
        // a 1080 px short side at 440 dpi
        assertEquals(392, smallDpi.invoke(FontUtil.INSTANCE, 440));
    }
}

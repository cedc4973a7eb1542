package com.elvotix.codescan.reader;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HanxinCodeTest {
    @Test
    public void turnsHxmIntoGreyBytesForTheDecoder() {
        HanxinCode screen = Robolectric.buildActivity(HanxinCode.class).setup().get();
        // hxm: a 32x32 grey (240) ground with a (32, 48, 96) square from 8 to 24
        assertEquals(32 * 32, screen.grayData.length);
        assertEquals((byte) 240, screen.grayData[0]);
        assertEquals((byte) ((32 + 48 + 48 + 96) >> 2), screen.grayData[16 * 32 + 16]);
    }
}

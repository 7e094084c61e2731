package com.zenneren.mobile.ta.android;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class RoutesTest extends AppTestCase {

    @Test
    public void smoke() {
        grantLocation();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        runFor(2000);
        assertNotNull(a);
    }
}

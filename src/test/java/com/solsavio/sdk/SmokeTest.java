package com.solsavio.sdk;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import static org.junit.Assert.*;
@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
  @Test public void res() {
    int id = RuntimeEnvironment.getApplication().getResources().getIdentifier("solsavio_splash","layout","com.gr.xyydcsb.jyxy");
    assertTrue(id != 0);
    assertEquals(com.gr.xyydcsb.jyxy.R.layout.solsavio_splash, id);
  }
}

/*
 * Checks that the intro screen, once built and left to run, goes on to start MainActivity. The
 * waiting is done by waitStarted from the shared AppTestSupport base.
 */
package com.s66.weiche;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.s66.weiche.ui.FirstPageActivity;
import com.s66.weiche.ui.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTestSupport {

	/** 启动页动画放完后进入主界面 */
	@Test
	public void introEndsInMainScreen() {
		FirstPageActivity a = Robolectric.buildActivity(FirstPageActivity.class).setup().get();
		assertNotNull(waitStarted(a, MainActivity.class));
	}
}

package com.ixmerio.smartbus;

import static org.junit.Assert.*;

import android.widget.TextView;

import com.ixmerio.smartbus.activity.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeTest extends AppTest {

	@Test
	public void startShowsSearchAndCity() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		waitFor(() -> true);
		assertEquals("芜湖", ((TextView) home.findViewById(R.id.city)).getText().toString());
		assertNotNull(home.searchFragment);
	}
}

package kr.co.norlanex.elbevik;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stub.host.Host;

public class StartupJobsTest extends AppTest {
	@Test
	public void startReachesTheHomeScreen() {
		ElbeVikMain main = home();
		assertTrue(Host.texts(main).contains("Snow Day"));
	}
}

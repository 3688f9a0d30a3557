package com.quadanor;

import static org.junit.Assert.assertTrue;

import com.quadanor.bsyjh.MainActivity;
import com.quadanor.sdk.ac.GMMainActivity;

import org.junit.Test;

public class LoginTest extends AppTestBase {

    @Test
    public void guestLoginFromTheMenuReachesTheGame() throws Exception {
        MainActivity game = startGame();
        game.doLogin("1");
        GMMainActivity menu = next(game, GMMainActivity.class);
        click(menu, "btnGuest");
        waitFor(menu::isFinishing);
        returnResult(game, menu);
        assertTrue(unityMessages(), unityMessages().contains("loginCall: {\"uid\":\"10001\""));
    }
}

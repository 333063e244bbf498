package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.privirix.sdk.Toolkit.ToolUtil;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import verifyserver.PurchaseVerifyServer;

/**
 * The start command (see README): starts the verification server, launches the app under
 * Robolectric and makes the game's calls read from the file named by -Dcalls, one a line:
 * "function {json params}". It prints each event the game is sent and each page the app opens.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    private static final long WAIT_MILLIS = 3000;

    @Test
    public void run() throws Exception {
        GameSide game = new GameSide();
        PurchaseVerifyServer server = PurchaseVerifyServer.start(ToolUtil.FindManifestData("PurchaseVerifyURL"));
        try {
            for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
                String[] call = line.trim().split("\\s+", 2);
                if (call[0].isEmpty() || call[0].startsWith("#")) {
                    continue;
                }
                System.out.println("call " + line.trim());
                int before = game.events.size();
                game.call(call[0], call.length > 1 ? call[1] : "{}");
                Intent opened = shadowOf(game.activity).getNextStartedActivity();
                if (opened == null) {
                    game.awaitEvents(before + 1, WAIT_MILLIS);
                } else {
                    System.out.println("opened " + opened.getAction() + " " + opened.getData());
                }
                for (int i = before; i < game.events.size(); i++) {
                    System.out.println(game.events.get(i));
                }
            }
        } finally {
            server.stop();
        }
    }
}
